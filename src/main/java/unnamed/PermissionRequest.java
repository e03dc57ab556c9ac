package unnamed;

/** What a layout listener was added with; the registries store it next to the listener. */
public interface PermissionRequest {
}
