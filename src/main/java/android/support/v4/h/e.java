package android.support.v4.h;

/**
 * A direction test: a(text, start, count) is true when that stretch of text reads right to left.
 */
public interface e {
   boolean a(CharSequence text, int start, int count);
}
