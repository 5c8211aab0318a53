package com.belnevel.symphony;

/**
 * Keyboard type and return-key style for a text input; both values are fixed at construction.
 */
class TextInputKeyboardDesc
{
   static final public int KEYBOARD_TYPE_DEFAULT = 0;
   static final public int KEYBOARD_TYPE_NUMERIC = 1;
   static final public int KEYBOARD_TYPE_PHONE   = 2;
   static final public int KEYBOARD_TYPE_EMAIL   = 3;
	
   static public final int RETURN_KEY_DEFAULT = 0;
   static public final int RETURN_KEY_DONE    = 1;
   static public final int RETURN_KEY_GO      = 2;

   /** Parameter type will have one of KEYBOARD_TYPE_* constants. */
   private int mType;

   /** Parameter return key will have one of RETURN_KEY_* constants. */
   private int mReturnKey;

   /**
    * Values are stored as given; nothing checks that they are one of the KEYBOARD_TYPE_* or
    * RETURN_KEY_* constants.
    */
   TextInputKeyboardDesc(int type, int returnkey)
   {
      mType = type;
      mReturnKey = returnkey;
   }
	
   int type()
   {
      return mType;
   }
	
   int returnKey()
   {
      return mReturnKey;
   }
}
