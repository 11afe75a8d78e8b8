package androidx.emoji2.text.flatbuffer;

import android.app.NotificationChannel;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import dalvik.system.DelegateLastClassLoader;

import java.util.Map;

/**
 * Each helper touches a platform class or field missing on older Android releases, so callers must
 * check the SDK level before calling.
 */
public final /* synthetic */ class Utf8Old$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map map) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static /* synthetic */ void m() {}

    public static /* synthetic */ void m(EditorInfo editorInfo, String[] strArr) {
        // Stores the array reference itself, so later changes to strArr show through.
        editorInfo.contentMimeTypes = strArr;
    }
}
