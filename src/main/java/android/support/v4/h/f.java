package android.support.v4.h;

import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;

/**
 * The direction tests, handed on to the framework's: a_4 is always left to right, b_3 always
 * right to left, and c goes by the first strong character, left to right when there is none.
 */
public final class f {
   public static final e a_4 = new Heuristic(TextDirectionHeuristics.LTR);
   public static final e b_3 = new Heuristic(TextDirectionHeuristics.RTL);
   public static final e c = new Heuristic(TextDirectionHeuristics.FIRSTSTRONG_LTR);

   private static final class Heuristic implements e {
      private final TextDirectionHeuristic heuristic;

      Heuristic(TextDirectionHeuristic heuristic) {
         this.heuristic = heuristic;
      }

      @Override
      public boolean a(CharSequence text, int start, int count) {
         return heuristic.isRtl(text, start, count);
      }
   }
}
