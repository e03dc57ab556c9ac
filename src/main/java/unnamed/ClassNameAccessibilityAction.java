/*
 * Accessibility handler, built with code 13 for its superclass, that sets the stored class name on
 * each node it is applied to and ignores the action arguments.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public final class ClassNameAccessibilityAction extends PrinterChannelHandler {
    public final String className;

    public ClassNameAccessibilityAction(String className) {
        super(13);
        this.className = className;
    }

    @Override // unnamed.PrinterChannelHandler
    public final void applyToNode(AccessibilityNodeInfo accessibilityNodeInfo, ActionArgs actionArgs) {
        accessibilityNodeInfo.setClassName(this.className);
    }
}
