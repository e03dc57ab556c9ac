// Stand-in for the embedding's render-surface link: the renderer a view draws with (a) and whether
// it displays Flutter UI yet (c).
package io.flutter.embedding.engine.renderer;

public final class e {
    public final FlutterRenderer a;
    public boolean c;

    public e(FlutterRenderer renderer) {
        this.a = renderer;
    }
}
