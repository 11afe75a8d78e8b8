/*
 * Static helpers that each wrap one Android platform constructor or field write, so callers can
 * build a class loader, notification channel or touch-delegate info, or set an editor's accepted
 * content types, through one static call. The methods share no state and need no call order.
 */
package androidx.emoji2.text.flatbuffer;

import android.app.NotificationChannel;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

public final /* synthetic */ class Utf8Old$$ExternalSyntheticApiModelOutline0 {
    /**
     * Passes dexPath and parent straight to the platform constructor, giving a new loader on each
     * call.
     */
    public static /* synthetic */ DelegateLastClassLoader newDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    public static /* synthetic */ NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * targetMap is a raw Map, so its key and value types are not checked here.
     */
    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(Map targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }

    public static /* synthetic */ void m() {}

    public static /* synthetic */ void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // Stores the array reference itself, so later changes to mimeTypes show through.
        editorInfo.contentMimeTypes = mimeTypes;
    }
}
