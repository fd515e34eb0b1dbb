package android.support.v4.h;

import android.text.TextUtils;

import java.util.Locale;

/**
 * A locale's layout direction, as the framework gives it: 1 for right to left, 0 for left to
 * right.
 */
public final class g {
   public static int a(Locale locale) {
      return TextUtils.getLayoutDirectionFromLocale(locale);
   }
}
