/*
 * A Pair subclass that also keeps both values in named fields, so tag and attributes are the same
 * objects that were passed to the Pair constructor.
 */
package unnamed;

/** A pair read as an IPP attribute group: tag is the group's delimiter tag, attributes its list. */
public final class AttributeGroup extends Pair<Object, Object> {
    public final Object tag;
    public final Object attributes;

    public AttributeGroup(Object tag, Object attributes) {
        super(tag, attributes);
        this.tag = tag;
        this.attributes = attributes;
    }
}
