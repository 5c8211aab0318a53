/*
 * Holds the font settings for a text input: a font name, a size, and colors for normal, disabled
 * and placeholder text and for the cursor. They are set only through a constructor and read back
 * through getters.
 */
package com.belnevel.symphony;

class TextInputFontDesc
{
   private String mFontName;
   private int    mFontSize;
   private int    mTextColor;
   private int    mTextDisabledColor;
   private int    mPlaceholderColor;
   private int    mCursorColor;
   
   /**
    * Leaves every field at its Java default, so fontName() returns null and the size is 0; the
    * two-argument constructor also leaves all four colors at 0.
    */
   public TextInputFontDesc()
   {
   }
   
   public TextInputFontDesc(String fontName, int fontSize)
   {
      mFontName = fontName;
      mFontSize = fontSize;
   }
   
   public TextInputFontDesc(String fontName, int fontSize, int textColor, int textDisabledColor, int placeholderColor, int cursorColor)
   {
      mFontName          = fontName;
      mFontSize          = fontSize;
      mTextColor         = textColor;
      mTextDisabledColor = textDisabledColor;
      mPlaceholderColor  = placeholderColor;
      mCursorColor       = cursorColor;
   }
	
   public String fontName()
   {
      return mFontName;
   }
	
   public int fontSize()
   {
      return mFontSize;
   }
   
   public int textColor()
   {
      return mTextColor;
   }
   
   public int textDisabledColor()
   {
      return mTextDisabledColor;
   }
	
   public int placeholderColor()
   {
      return mPlaceholderColor;
   }
	
   public int cursorColor()
   {
      return mCursorColor;
   }
}
