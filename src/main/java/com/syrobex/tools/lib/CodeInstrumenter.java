package com.syrobex.tools.lib;

/** I am a code instrumenter, notified when a section of code is
 * entered and when it is left.
 */
public interface CodeInstrumenter
{

   /** I define NULL_INSTRUMENTER, which does nothing on enter and leave.
    */
   public static final CodeInstrumenter NULL_INSTRUMENTER = new CodeInstrumenter() {
      // Empty bodies make this a no-op default for callers that need no instrumentation.
      public void enter() {};
      public void leave() {};
   };

   /**
    * Called when the instrumented section begins; each enter is expected to be followed by one
    * leave.
    */
   public void enter();
   public void leave();

}
