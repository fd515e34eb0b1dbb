package android.support.v4.h;

import android.text.SpannableStringBuilder;

import java.util.Locale;

/**
 * Wraps text in Unicode direction controls so it keeps its own direction inside a context of the
 * other direction. f_3 is the context direction (true means RTL), g_2 holds flags and h is the
 * default passed to e by a(CharSequence).
 */
public final class a {
   private static e a_4 = f.c;
   /**
    * b is LRM (U+200E) and c is RLM (U+200F); these marks go next to wrapped text so neighbouring
    * neutral text is not pulled into its direction.
    */
   private static final String b = Character.toString('\u200e');
   private static final String c = Character.toString('\u200f');
   /**
    * Shared instances for flags 2 with the default e, one per context direction; a_2.a() returns
    * these instead of allocating.
    */
   private static final a d = new a(false, 2, a_4);
   private static final a e = new a(true, 2, a_4);
   private final boolean f_3;
   private final int g_2;
   private final e h;

   /**
    * The context counts as RTL only when g.a returns exactly 1.
    */
   private static boolean b(Locale locale) {
      return g.a(locale) == 1;
   }

   public static a a() {
      return (new a.a_2()).a();
   }

   private a(boolean isRtlContext, int flags, e defaultTextDirectionHeuristic) {
      this.f_3 = isRtlContext;
      this.g_2 = flags;
      this.h = defaultTextDirectionHeuristic;
   }

   /**
    * Mask 2 decides whether a mark is put before the text; the mark after the text depends only on
    * the isolate argument.
    */
   public boolean b() {
      return (this.g_2 & 2) != 0;
   }

   /**
    * Mark after the text. In an LTR context it is LRM when the e result is true or the last strong
    * character is RTL (1). In an RTL context it is RLM when the result is false or that character
    * is LTR (-1). Otherwise it is empty.
    */
   private String a(CharSequence str, e contextDirection) {
      boolean isRtl = contextDirection.a(str, 0, str.length());
      return !this.f_3 && (isRtl || b(str) == 1)? b: (this.f_3 && (!isRtl || b(str) == -1)? c: "");
   }

   /**
    * Same rule for the mark before the text, but using the first strong character (c) instead of
    * the last.
    */
   private String b(CharSequence str, e contextDirection) {
      boolean isRtl = contextDirection.a(str, 0, str.length());
      return !this.f_3 && (isRtl || c(str) == 1)? b: (this.f_3 && (!isRtl || c(str) == -1)? c: "");
   }

   /**
    * Null gives null. Text whose direction differs from the context is embedded as RLE or LRE,
    * then the text, then PDF (U+202B or U+202A ... U+202C). For example, RTL text T in an LTR
    * context, with isolate and flag 2 set, becomes LRM, RLE, T, PDF, LRM.
    */
   public CharSequence a(CharSequence str, e heuristic, boolean isolate) {
      if(str == null) {
         return null;
      } else {
         boolean isRtl = heuristic.a(str, 0, str.length());
         SpannableStringBuilder result = new SpannableStringBuilder();
         if(this.b() && isolate) {
            result.append(this.b(str, isRtl? f.b_3: f.a_4));
         }

         if(isRtl != this.f_3) {
            result.append(isRtl? '\u202b':'\u202a');
            result.append((CharSequence)str);
            result.append('\u202c');
         } else {
            result.append((CharSequence)str);
         }

         if(isolate) {
            result.append(this.a(str, isRtl? f.b_3: f.a_4));
         }

         return result;
      }
   }

   /**
    * Uses this instance's default e and always adds the marks around the text.
    */
   public CharSequence a(CharSequence str) {
      return this.a(str, this.h, true);
   }

   /**
    * Direction of the last strong character, read as plain text: -1 for LTR, 1 for RTL, 0 if there
    * is none.
    */
   private static int b(CharSequence str) {
      return (new a.b(str, false)).b();
   }

   /**
    * Direction of the first strong character, with the same -1/1/0 encoding.
    */
   private static int c(CharSequence str) {
      return (new a.b(str, false)).a();
   }

   /**
    * Reads text one code point at a time, forward with c() or backward with d(). e is the cursor
    * and f is the last char read. With c true, a whole markup tag or '&...;' entity counts as one
    * neutral.
    */
   private static class b {
      /**
       * Cache of Character.getDirectionality for chars below 1792; higher chars are looked up on
       * each call.
       */
      private static final byte[] a = new byte[1792];
      private final CharSequence b;
      private final boolean c;
      private final int d;
      private int e;
      private char f;

      static {
         for(int i = 0; i < 1792; ++i) {
            a[i] = Character.getDirectionality(i);
         }

      }

      private static byte a(char ch) {
         return ch < 1792?a[ch]:Character.getDirectionality(ch);
      }

      b(CharSequence text, boolean isHtml) {
         this.b = text;
         this.c = isHtml;
         this.d = text.length();
      }

      /**
       * First strong direction. Characters inside an LRE/LRO (14, 15) or RLE/RLO (16, 17)
       * embedding take that embedding's direction, not their own. Boundary neutrals (9) are
       * skipped.
       */
      int a() {
         this.e = 0;
         int embeddingLevel = 0;
         int embeddingLevelDir = 0;
         int firstNonEmptyEmbeddingLevel = 0;

         while(this.e < this.d && firstNonEmptyEmbeddingLevel == 0) {
            switch(this.c()) {
            case 0:
               // A strong character at level 0 decides the result at once. Inside an embedding,
               // only its level is recorded, and that stops the loop.
               if(embeddingLevel == 0) {
                  return -1;
               }

               firstNonEmptyEmbeddingLevel = embeddingLevel;
               break;
            case 1:
            case 2:
               if(embeddingLevel == 0) {
                  return 1;
               }

               firstNonEmptyEmbeddingLevel = embeddingLevel;
               break;
            case 9:
               break;
            case 14:
            case 15:
               ++embeddingLevel;
               embeddingLevelDir = -1;
               break;
            case 16:
            case 17:
               ++embeddingLevel;
               embeddingLevelDir = 1;
               break;
            case 18:
               --embeddingLevel;
               embeddingLevelDir = 0;
               break;
            default:
               firstNonEmptyEmbeddingLevel = embeddingLevel;
            }
         }

         // When the last control seen was an opener, it is the innermost one, so its direction is
         // the answer. After a PDF, the walk back below is needed.
         if(firstNonEmptyEmbeddingLevel == 0) {
            return 0;
         } else if(embeddingLevelDir != 0) {
            return embeddingLevelDir;
         } else {
            // Walk back to the embedding that opened the first non-empty level
            while(this.e > 0) {
               switch(this.d()) {
               case 14:
               case 15:
                  if(firstNonEmptyEmbeddingLevel == embeddingLevel) {
                     return -1;
                  }

                  --embeddingLevel;
                  break;
               case 16:
               case 17:
                  if(firstNonEmptyEmbeddingLevel == embeddingLevel) {
                     return 1;
                  }

                  --embeddingLevel;
                  break;
               case 18:
                  ++embeddingLevel;
               }
            }

            return 0;
         }
      }

      /**
       * Last strong direction, scanning from the end. PDF raises the level and openers lower it.
       * For example, text ending in RLE, 'x', PDF returns 1, even though 'x' is LTR.
       */
      int b() {
         this.e = this.d;
         int embeddingLevelDir = 0;
         int lastNonEmptyEmbeddingLevel = 0;

         while(this.e > 0) {
            switch(this.d()) {
            case 0:
               if(lastNonEmptyEmbeddingLevel == 0) {
                  return -1;
               }

               if(embeddingLevelDir == 0) {
                  embeddingLevelDir = lastNonEmptyEmbeddingLevel;
               }
               break;
            case 1:
            case 2:
               if(lastNonEmptyEmbeddingLevel == 0) {
                  return 1;
               }

               if(embeddingLevelDir == 0) {
                  embeddingLevelDir = lastNonEmptyEmbeddingLevel;
               }
               break;
            case 9:
               break;
            default:
               if(embeddingLevelDir == 0) {
                  embeddingLevelDir = lastNonEmptyEmbeddingLevel;
               }
               break;
            case 14:
            case 15:
               if(embeddingLevelDir == lastNonEmptyEmbeddingLevel) {
                  return -1;
               }

               --lastNonEmptyEmbeddingLevel;
               break;
            case 16:
            case 17:
               if(embeddingLevelDir == lastNonEmptyEmbeddingLevel) {
                  return 1;
               }

               --lastNonEmptyEmbeddingLevel;
               break;
            case 18:
               ++lastNonEmptyEmbeddingLevel;
            }
         }

         return 0;
      }

      /**
       * A high surrogate is read as a full code point, so supplementary characters get their real
       * directionality and the cursor moves past both units.
       */
      byte c() {
         this.f = this.b.charAt(this.e);
         if(Character.isHighSurrogate(this.f)) {
            int codePoint = Character.codePointAt(this.b, this.e);
            this.e += Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            ++this.e;
            byte result = a(this.f);
            // '<' (60) and '&' (38) only start markup when c is true.
            if(this.c) {
               if(this.f == 60) {
                  result = this.e();
               } else if(this.f == 38) {
                  result = this.g();
               }
            }

            return result;
         }
      }

      /**
       * Mirror of c(): low surrogates are paired backward, and '>' (62) and ';' (59) end markup.
       */
      byte d() {
         this.f = this.b.charAt(this.e - 1);
         if(Character.isLowSurrogate(this.f)) {
            int codePoint = Character.codePointBefore(this.b, this.e);
            this.e -= Character.charCount(codePoint);
            return Character.getDirectionality(codePoint);
         } else {
            --this.e;
            byte result = a(this.f);
            if(this.c) {
               if(this.f == 62) {
                  result = this.f();
               } else if(this.f == 59) {
                  result = this.h();
               }
            }

            return result;
         }
      }

      /**
       * Skips a tag up to '>', ignoring any '>' inside quoted values, and reports it as whitespace
       * (12). If no '>' is found, the cursor is restored and '<' counts as an other neutral (13).
       */
      private byte e() {
         int initialIndex = this.e;

         while(true) {
            while(this.e < this.d) {
               this.f = this.b.charAt(this.e++);
               if(this.f == 62) {
                  return 12;
               }

               if(this.f == 34 || this.f == 39) {
                  char quote = this.f;

                  while(this.e < this.d && (this.f = this.b.charAt(this.e++)) != quote) {
                     ;
                  }
               }
            }

            this.e = initialIndex;
            this.f = 60;
            return 13;
         }
      }

      /**
       * Scanning backward from '>', meeting another '>' before '<' means this one does not close a
       * tag, so the cursor is restored.
       */
      private byte f() {
         int initialIndex = this.e;

         while(true) {
            while(this.e > 0) {
               this.f = this.b.charAt(--this.e);
               if(this.f == 60) {
                  return 12;
               }

               if(this.f == 62) {
                  this.e = initialIndex;
                  this.f = 62;
                  return 13;
               }

               if(this.f == 34 || this.f == 39) {
                  char quote = this.f;

                  while(this.e > 0 && (this.f = this.b.charAt(--this.e)) != quote) {
                     ;
                  }
               }
            }

            this.e = initialIndex;
            this.f = 62;
            return 13;
         }
      }

      /**
       * Consumes through ';' or to the end of the text, and always reports whitespace.
       */
      private byte g() {
         while(this.e < this.d && (this.f = this.b.charAt(this.e++)) != 59) {
            ;
         }

         return 12;
      }

      /**
       * A ';' counts as an entity end only if '&' comes before any other ';'.
       */
      private byte h() {
         int initialIndex = this.e;

         while(this.e > 0) {
            this.f = this.b.charAt(--this.e);
            if(this.f == 38) {
               return 12;
            }

            if(this.f == 59) {
               this.e = initialIndex;
               this.f = 59;
               return 13;
            }
         }

         this.e = initialIndex;
         this.f = 59;
         return 13;
      }
   }

   /**
    * Builder seeded from the default locale, with flags 2 and the default e.
    */
   public static final class a_2 {
      private boolean a_4;
      private e c;
      private int b;

      public a_2() {
         this.a(a.b(Locale.getDefault()));
      }

      private void a(boolean isRtlContext) {
         this.a_4 = isRtlContext;
         this.c = a.a_4;
         this.b = 2;
      }

      private static a b(boolean isRtl) {
         return isRtl?a.e:a.d;
      }

      /**
       * Returns a shared instance while the settings are still the defaults.
       */
      public a a() {
         return this.b == 2 && this.c == a.a_4?b(this.a_4):new a(this.a_4, this.b, this.c);
      }
   }
}
