/*
 * Wraps a string in Unicode embedding controls and direction marks so it keeps its own direction
 * inside a context of the other direction. unicodeWrap asks the given heuristic whether the whole
 * text is RTL. When that differs from isRtlContext, it brackets the text with an embedding pair,
 * and it asks markBefore and markAfter for the marks on either side. Those helpers learn the first
 * and last strong direction from a fresh DirectionalityEstimator, which walks the text one code
 * point at a time while tracking embedding depth. Instances never change after construction, and
 * Builder hands out one of two shared defaults or a new object.
 */
package android.support.v4.h;

import android.support.v4.text.TextDirectionHeuristicCompat;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;

import java.util.Locale;

/**
 * Wraps text in Unicode direction controls so it keeps its own direction inside a context of the
 * other direction. isRtlContext is the context direction (true means RTL), flags holds flags and
 * defaultTextDirectionHeuristic is the default passed to unicodeWrap by unicodeWrap(CharSequence).
 */
public final class BidiFormatter {
   /**
    * Never reassigned in the shown code. Builder.build compares against it by reference, and
    * Builder has no setter for the heuristic or the flags, so build here always returns one of the
    * two shared instances.
    */
   private static TextDirectionHeuristicCompat defaultHeuristic = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
   /**
    * LRM (U+200E) and RLM (U+200F); these marks go next to wrapped text so neighbouring neutral
    * text is not pulled into its direction.
    */
   private static final String LRM_STRING = Character.toString('\u200e');
   private static final String RLM_STRING = Character.toString('\u200f');
   /**
    * Shared instances for flags 2 with the default heuristic, one per context direction;
    * Builder.build() returns these instead of allocating.
    */
   private static final BidiFormatter DEFAULT_LTR_INSTANCE = new BidiFormatter(false, 2, defaultHeuristic);
   private static final BidiFormatter DEFAULT_RTL_INSTANCE = new BidiFormatter(true, 2, defaultHeuristic);
   /**
    * Fixed at construction; each wrap compares the text's overall direction against it.
    */
   private final boolean isRtlContext;
   /**
    * Only bit 2 is ever read, by getStereoReset.
    */
   private final int flags;
   private final TextDirectionHeuristicCompat defaultTextDirectionHeuristic;

   /**
    * The context counts as RTL only when the locale's layout direction is RTL.
    */
   private static boolean isRtlLocale(Locale locale) {
      // Called only from Builder's constructor with Locale.getDefault(), so a builder takes the
      // default locale as it stands when the builder is made.
      return TextUtilsCompat.getLayoutDirectionFromLocale(locale) == ViewCompat.LAYOUT_DIRECTION_RTL;
   }

   /**
    * A new Builder reads the default locale on every call, so changing the default locale between
    * calls switches the result between the shared LTR and RTL instances.
    */
   public static BidiFormatter getInstance() {
      return (new BidiFormatter.Builder()).build();
   }

   /**
    * Private: instances come only from the two static defaults and Builder.build.
    */
   private BidiFormatter(boolean isRtlContext, int flags, TextDirectionHeuristicCompat defaultTextDirectionHeuristic) {
      this.isRtlContext = isRtlContext;
      this.flags = flags;
      this.defaultTextDirectionHeuristic = defaultTextDirectionHeuristic;
   }

   /**
    * Mask 2 decides whether a mark is put before the text; the mark after the text depends only on
    * the isolate argument.
    */
   public boolean getStereoReset() {
      // Every shown construction passes flags 2, so this is always true, and unicodeWrap with
      // isolate set always asks for a leading mark.
      return (this.flags & 2) != 0;
   }

   /**
    * Mark after the text. In an LTR context it is LRM when the heuristic's result is true or the
    * last strong character is RTL (1). In an RTL context it is RLM when the result is false or that
    * character is LTR (-1). Otherwise it is empty.
    */
   private String markAfter(CharSequence str, TextDirectionHeuristicCompat contextDirection) {
      // unicodeWrap passes the constant LTR or RTL heuristic, so isRtl just restates the text's
      // overall direction. Example: LTR context, text "abc": isRtl is false and getExitDir gives
      // -1 for the final 'c', not 1, so no LRM is added; the context is not RTL, so the result is
      // empty.
      boolean isRtl = contextDirection.isRtl(str, 0, str.length());
      return !this.isRtlContext && (isRtl || getExitDir(str) == 1)? LRM_STRING: (this.isRtlContext && (!isRtl || getExitDir(str) == -1)? RLM_STRING: "");
   }

   /**
    * Same rule for the mark before the text, but using the first strong character (getEntryDir)
    * instead of the last.
    */
   private String markBefore(CharSequence str, TextDirectionHeuristicCompat contextDirection) {
      boolean isRtl = contextDirection.isRtl(str, 0, str.length());
      // Example: RTL context, text "abc" judged LTR: isRtl is false, so !isRtl holds and RLM is
      // returned without needing getEntryDir.
      return !this.isRtlContext && (isRtl || getEntryDir(str) == 1)? LRM_STRING: (this.isRtlContext && (!isRtl || getEntryDir(str) == -1)? RLM_STRING: "");
   }

   /**
    * Null gives null. Text whose direction differs from the context is embedded as RLE or LRE,
    * then the text, then PDF (U+202B or U+202A ... U+202C). For example, RTL text T in an LTR
    * context, with isolate and flag 2 set, becomes LRM, RLE, T, PDF, LRM.
    */
   public CharSequence unicodeWrap(CharSequence str, TextDirectionHeuristicCompat heuristic, boolean isolate) {
      if(str == null) {
         return null;
      } else {
         // This single answer decides both whether the text is embedded and which constant
         // heuristic the mark helpers receive.
         boolean isRtl = heuristic.isRtl(str, 0, str.length());
         // A SpannableStringBuilder keeps the spans of appended Spanned text, so styling on str
         // survives in the result.
         SpannableStringBuilder result = new SpannableStringBuilder();
         if(this.getStereoReset() && isolate) {
            // In an LTR context, RTL text always gets LRM here, because markBefore sees isRtl
            // true.
            result.append(this.markBefore(str, isRtl? TextDirectionHeuristicsCompat.RTL: TextDirectionHeuristicsCompat.LTR));
         }

         // When the text already matches the context, no embedding is added; LTR text in an LTR
         // context is appended bare, with at most marks around it.
         if(isRtl != this.isRtlContext) {
            result.append(isRtl? '\u202b':'\u202a');
            result.append(str);
            result.append('\u202c');
         } else {
            result.append(str);
         }

         // With isolate false, only the embedding can be added, and no mark follows the text.
         if(isolate) {
            result.append(this.markAfter(str, isRtl? TextDirectionHeuristicsCompat.RTL: TextDirectionHeuristicsCompat.LTR));
         }

         return result;
      }
   }

   /**
    * Uses this instance's default heuristic and always adds the marks around the text.
    */
   public CharSequence unicodeWrap(CharSequence str) {
      return this.unicodeWrap(str, this.defaultTextDirectionHeuristic, true);
   }

   /**
    * Direction of the last strong character, read as plain text: -1 for LTR, 1 for RTL, 0 if there
    * is none.
    */
   private static int getExitDir(CharSequence str) {
      // Each call makes its own estimator with isHtml false, so '<', '>', '&' and ';' are read as
      // plain characters and the scan starts from a fresh cursor.
      return (new BidiFormatter.DirectionalityEstimator(str, false)).getExitDir();
   }

   /**
    * Direction of the first strong character, with the same -1/1/0 encoding.
    */
   private static int getEntryDir(CharSequence str) {
      return (new BidiFormatter.DirectionalityEstimator(str, false)).getEntryDir();
   }

   /**
    * Reads text one code point at a time, forward with dirTypeForward() or backward with
    * dirTypeBackward(). charIndex is the cursor and lastChar is the last char read. With isHtml
    * true, a whole markup tag or '&...;' entity counts as one neutral.
    */
   private static class DirectionalityEstimator {
      /**
       * Cache of Character.getDirectionality for chars below 1792; higher chars are looked up on
       * each call.
       */
      private static final byte[] DIR_TYPE_CACHE = new byte[1792];
      private final CharSequence text;
      private final boolean isHtml;
      /**
       * Read once at construction; the scans assume the text keeps this length while they run.
       */
      private final int length;
      /**
       * Shared by the read and skip helpers. getEntryDir sets it to 0 and getExitDir sets it to
       * length before scanning.
       */
      private int charIndex;
      /**
       * Set by every read. When a skip helper rewinds, it puts back '<', '>' or ';' so this still
       * matches the char at the restored cursor.
       */
      private char lastChar;

      static {
         // Runs once when the class loads; i serves both as the table index and as the code point
         // passed to getDirectionality(int).
         for(int i = 0; i < 1792; ++i) {
            DIR_TYPE_CACHE[i] = Character.getDirectionality(i);
         }

      }

      private static byte getCachedDirectionality(char ch) {
         // char is unsigned, so a value below 1792 is always a valid index and no negative index
         // can arise.
         return ch < 1792?DIR_TYPE_CACHE[ch]:Character.getDirectionality(ch);
      }

      /**
       * charIndex starts at 0, but each scan sets its own start point anyway.
       */
      DirectionalityEstimator(CharSequence text, boolean isHtml) {
         this.text = text;
         this.isHtml = isHtml;
         this.length = text.length();
      }

      /**
       * First strong direction. Characters inside an LRE/LRO or RLE/RLO embedding take that
       * embedding's direction, not their own. Boundary neutrals are skipped.
       */
      int getEntryDir() {
         this.charIndex = 0;
         // embeddingLevel counts open embeddings and overrides. embeddingLevelDir holds the
         // direction of the most recent opener, and a PDF resets it to 0.
         int embeddingLevel = 0;
         int embeddingLevelDir = 0;
         // The depth at which the first content character inside an embedding was met; once
         // nonzero, it ends the loop.
         int firstNonEmptyEmbeddingLevel = 0;

         while(this.charIndex < this.length && firstNonEmptyEmbeddingLevel == 0) {
            switch(this.dirTypeForward()) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
               // A strong character at level 0 decides the result at once. Inside an embedding,
               // only its level is recorded, and that stops the loop.
               if(embeddingLevel == 0) {
                  return -1;
               }

               firstNonEmptyEmbeddingLevel = embeddingLevel;
               break;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
               if(embeddingLevel == 0) {
                  return 1;
               }

               firstNonEmptyEmbeddingLevel = embeddingLevel;
               break;
            case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
               break;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
               ++embeddingLevel;
               embeddingLevelDir = -1;
               break;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
               ++embeddingLevel;
               embeddingLevelDir = 1;
               break;
            case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
               --embeddingLevel;
               embeddingLevelDir = 0;
               break;
            default:
               // Digits, neutrals and similar types also stop the scan at the current depth. At
               // level 0 this assignment leaves 0, so the loop goes on; for " abc" the space is
               // passed over and 'a' returns -1.
               firstNonEmptyEmbeddingLevel = embeddingLevel;
            }
         }

         // When the last control seen was an opener, it is the innermost one, so its direction is
         // the answer. After a PDF, the walk back below is needed.
         if(firstNonEmptyEmbeddingLevel == 0) {
            // Neither a strong character at level 0 nor content inside an embedding was found;
            // empty text or text made only of spaces returns 0.
            return 0;
         } else if(embeddingLevelDir != 0) {
            // Example: RLE then 'a': RLE gives level 1 and direction 1, 'a' is met at level 1 and
            // stops the loop, and 1 is returned.
            return embeddingLevelDir;
         } else {
            // Walk back to the embedding that opened the first non-empty level
            while(this.charIndex > 0) {
               // The cursor sits just past the content character. Going back, a PDF deepens the
               // level again and an opener at the recorded level gives the answer. Example: RLE,
               // LRE, PDF, 'a': 'a' is met at level 1 with direction 0. Going back, the PDF raises
               // the level to 2, the LRE lowers it to 1, and the RLE matches level 1 and returns
               // 1.
               switch(this.dirTypeBackward()) {
               case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
               case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                  if(firstNonEmptyEmbeddingLevel == embeddingLevel) {
                     return -1;
                  }

                  --embeddingLevel;
                  break;
               case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
               case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                  if(firstNonEmptyEmbeddingLevel == embeddingLevel) {
                     return 1;
                  }

                  --embeddingLevel;
                  break;
               case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                  ++embeddingLevel;
               }
            }

            // No opener at the recorded level was found before the start, so the result is 0.
            return 0;
         }
      }

      /**
       * Last strong direction, scanning from the end. PDF raises the level and openers lower it.
       * For example, text ending in RLE, 'x', PDF returns 1, even though 'x' is LTR.
       */
      int getExitDir() {
         this.charIndex = this.length;
         int embeddingLevelDir = 0;
         // Counts depth as seen from the end, raised by each PDF. embeddingLevelDir is set to this
         // depth at the first content character met; an opener reached while the two are equal is
         // the answer.
         int lastNonEmptyEmbeddingLevel = 0;

         while(this.charIndex > 0) {
            switch(this.dirTypeBackward()) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
               if(lastNonEmptyEmbeddingLevel == 0) {
                  // A strong character outside any embedding decides at once; text ending in "abc"
                  // returns -1 on the first step back.
                  return -1;
               }

               if(embeddingLevelDir == 0) {
                  embeddingLevelDir = lastNonEmptyEmbeddingLevel;
               }
               break;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
               if(lastNonEmptyEmbeddingLevel == 0) {
                  return 1;
               }

               if(embeddingLevelDir == 0) {
                  embeddingLevelDir = lastNonEmptyEmbeddingLevel;
               }
               break;
            case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
               break;
            default:
               // A digit or neutral inside an embedding also fixes the depth. At depth 0 it writes
               // 0 and changes nothing, so the scan goes on.
               if(embeddingLevelDir == 0) {
                  embeddingLevelDir = lastNonEmptyEmbeddingLevel;
               }
               break;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
               // Trace for RLE, 'x', PDF: the PDF makes the depth 1, 'x' fixes embeddingLevelDir
               // at 1, and the RLE then matches and returns 1.
               if(embeddingLevelDir == lastNonEmptyEmbeddingLevel) {
                  return -1;
               }

               // An opener shallower than the fixed depth closes one level going backward.
               --lastNonEmptyEmbeddingLevel;
               break;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
               if(embeddingLevelDir == lastNonEmptyEmbeddingLevel) {
                  return 1;
               }

               --lastNonEmptyEmbeddingLevel;
               break;
            case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
               ++lastNonEmptyEmbeddingLevel;
            }
         }

         // The start of the text was reached without a decision: empty or all-neutral text gives
         // 0.
         return 0;
      }

      /**
       * A high surrogate is read as a full code point, so supplementary characters get their real
       * directionality and the cursor moves past both units.
       */
      byte dirTypeForward() {
         // lastChar keeps only the high surrogate, not the full code point.
         this.lastChar = this.text.charAt(this.charIndex);
         if(Character.isHighSurrogate(this.lastChar)) {
            // codePointAt pairs the surrogate with a following low surrogate. An unpaired one
            // yields its own value, and charCount then moves the cursor by 1.
            int codePoint = Character.codePointAt(this.text, this.charIndex);
            this.charIndex += Character.charCount(codePoint);
            // Supplementary code points bypass both the cache and the markup checks.
            return Character.getDirectionality(codePoint);
         } else {
            ++this.charIndex;
            byte result = getCachedDirectionality(this.lastChar);
            // '<' and '&' only start markup when isHtml is true.
            if(this.isHtml) {
               if(this.lastChar == '<') {
                  result = this.skipTagForward();
               } else if(this.lastChar == '&') {
                  result = this.skipEntityForward();
               }
            }

            return result;
         }
      }

      /**
       * Mirror of dirTypeForward(): low surrogates are paired backward, and '>' and ';' end markup.
       */
      byte dirTypeBackward() {
         // Requires charIndex > 0; both callers check this before calling.
         this.lastChar = this.text.charAt(this.charIndex - 1);
         if(Character.isLowSurrogate(this.lastChar)) {
            // codePointBefore pairs the surrogate with a preceding high surrogate; an unpaired low
            // surrogate moves the cursor back by one unit.
            int codePoint = Character.codePointBefore(this.text, this.charIndex);
            this.charIndex -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            --this.charIndex;
            byte result = getCachedDirectionality(this.lastChar);
            if(this.isHtml) {
               if(this.lastChar == '>') {
                  result = this.skipTagBackward();
               } else if(this.lastChar == ';') {
                  result = this.skipEntityBackward();
               }
            }

            return result;
         }
      }

      /**
       * Skips a tag up to '>', ignoring any '>' inside quoted values, and reports it as whitespace.
       * If no '>' is found, the cursor is restored and '<' counts as an other neutral.
       */
      private byte skipTagForward() {
         // The position just past '<', kept so the cursor can be restored if no closing '>' is
         // found.
         int initialIndex = this.charIndex;

         while(true) {
            while(this.charIndex < this.length) {
               this.lastChar = this.text.charAt(this.charIndex++);
               if(this.lastChar == '>') {
                  return Character.DIRECTIONALITY_WHITESPACE;
               }

               if(this.lastChar == '"' || this.lastChar == '\'') {
                  char quote = this.lastChar;

                  // Moves to the matching closing quote, or to the end of the text when there is
                  // none.
                  while(this.charIndex < this.length && (this.lastChar = this.text.charAt(this.charIndex++)) != quote) {
                     ;
                  }
               }
            }

            this.charIndex = initialIndex;
            this.lastChar = '<';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
         }
      }

      /**
       * Scanning backward from '>', meeting another '>' before '<' means this one does not close a
       * tag, so the cursor is restored.
       */
      private byte skipTagBackward() {
         // The cursor is on the '>' itself, so restoring it makes the next backward read land on
         // the char before '>'.
         int initialIndex = this.charIndex;

         while(true) {
            while(this.charIndex > 0) {
               this.lastChar = this.text.charAt(--this.charIndex);
               // Example: reading "<b>x" backward from the '>' at index 2 reads 'b', then '<', and
               // leaves the cursor at 0.
               if(this.lastChar == '<') {
                  return Character.DIRECTIONALITY_WHITESPACE;
               }

               if(this.lastChar == '>') {
                  this.charIndex = initialIndex;
                  this.lastChar = '>';
                  return Character.DIRECTIONALITY_OTHER_NEUTRALS;
               }

               if(this.lastChar == '"' || this.lastChar == '\'') {
                  char quote = this.lastChar;

                  while(this.charIndex > 0 && (this.lastChar = this.text.charAt(--this.charIndex)) != quote) {
                     ;
                  }
               }
            }

            this.charIndex = initialIndex;
            this.lastChar = '>';
            return Character.DIRECTIONALITY_OTHER_NEUTRALS;
         }
      }

      /**
       * Consumes through ';' or to the end of the text, and always reports whitespace.
       */
      private byte skipEntityForward() {
         // Example: in "&amp;x", after '&' the loop consumes "amp;" and stops with the cursor on
         // 'x'. Unlike the other skips, it never rewinds.
         while(this.charIndex < this.length && (this.lastChar = this.text.charAt(this.charIndex++)) != ';') {
            ;
         }

         return Character.DIRECTIONALITY_WHITESPACE;
      }

      /**
       * A ';' counts as an entity end only if '&' comes before any other ';'.
       */
      private byte skipEntityBackward() {
         // Example: in "a&lt;", reading back from ';' passes 't' and 'l', reaches '&' and leaves
         // the cursor at index 1.
         int initialIndex = this.charIndex;

         while(this.charIndex > 0) {
            this.lastChar = this.text.charAt(--this.charIndex);
            if(this.lastChar == '&') {
               return Character.DIRECTIONALITY_WHITESPACE;
            }

            if(this.lastChar == ';') {
               this.charIndex = initialIndex;
               this.lastChar = ';';
               return Character.DIRECTIONALITY_OTHER_NEUTRALS;
            }
         }

         this.charIndex = initialIndex;
         this.lastChar = ';';
         return Character.DIRECTIONALITY_OTHER_NEUTRALS;
      }
   }

   /**
    * Builder seeded from the default locale, with flags 2 and the default heuristic.
    */
   public static final class Builder {
      private boolean isRtlContext;
      private TextDirectionHeuristicCompat textDirectionHeuristic;
      private int flags;

      public Builder() {
         // The context direction is fixed from the default locale at the moment the builder is
         // made.
         this.initialize(BidiFormatter.isRtlLocale(Locale.getDefault()));
      }

      private void initialize(boolean isRtlContext) {
         this.isRtlContext = isRtlContext;
         this.textDirectionHeuristic = BidiFormatter.defaultHeuristic;
         this.flags = 2;
      }

      private static BidiFormatter getDefaultInstanceFromContext(boolean isRtl) {
         return isRtl?BidiFormatter.DEFAULT_RTL_INSTANCE:BidiFormatter.DEFAULT_LTR_INSTANCE;
      }

      /**
       * Returns a shared instance while the settings are still the defaults.
       */
      public BidiFormatter build() {
         // Comparing by reference means only the very object in defaultHeuristic, together with
         // flags 2, selects the shared instance; any other combination gets a newly made
         // formatter.
         return this.flags == 2 && this.textDirectionHeuristic == BidiFormatter.defaultHeuristic?getDefaultInstanceFromContext(this.isRtlContext):new BidiFormatter(this.isRtlContext, this.flags, this.textDirectionHeuristic);
      }
   }
}
