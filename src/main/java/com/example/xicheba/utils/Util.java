/*
 * Builds a "File.java: Line N " tag from the stack frame of the method that called it.
 */
package com.example.xicheba.utils;

public class Util
{
   /**
    * 获取代码错误行
    */
   public static String getLineInfo()
   {
      StackTraceElement ste = new Throwable().getStackTrace()[1];
      return ste.getFileName() + ": Line " + ste.getLineNumber() + " ";
   }
}
