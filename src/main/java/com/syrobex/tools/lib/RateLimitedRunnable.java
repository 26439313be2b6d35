package com.syrobex.tools.lib;

import LandeNor.DebugManager;

import java.util.Timer;
import java.util.TimerTask;

/** I am a {@link Runnable} that will restrict the rate at which I execute.
 * I will not let my {@link Runnable} be executed during a configurable
 * "locked" interval.  I will delay the execution until the interval is
 * finished and execute my {@link Runnable} just once.  Intermediate
 * execution attempts are simply ignored.
 */
public class RateLimitedRunnable
   implements Runnable
{

   // ************************************************************************
   //     instance data
   // ************************************************************************

   private final Runnable mRunnable;
   /**
    * Length of the lockout that starts after each execution.
    */
   private final long mMinimumIntervalMillis;

   private volatile boolean mIsLockedOut = false;
   /**
    * Records that run was called during a lockout; repeated calls collapse into this one flag, so
    * at most one deferred execution happens.
    */
   private volatile boolean mOutstandingRequest = false;


   // ************************************************************************
   //     services
   // ************************************************************************

   /** I construct a rate limited runnable.
    *
    * @param runnableToCall execute this code on "run()".
    * @param minimumIntervalMillis only let this code run so often.
    */
   public RateLimitedRunnable( Runnable runnableToCall, long minimumIntervalMillis )
   {
      mRunnable = runnableToCall;
      mMinimumIntervalMillis = minimumIntervalMillis;
   }


   /** I execute my runnable if I am not currently locked.
    */
   public synchronized void run()
   {
      try
      {
         // While locked out the call is only remembered, not run.
         if( mIsLockedOut )
            mOutstandingRequest = true;
         else
         {
            mRunnable.run();
            // Lockout starts only after the runnable has run; if it throws, no lockout or timer is
            // set.
            mIsLockedOut = true;
            mTimer.schedule( createDelayedTask(), mMinimumIntervalMillis );
         }
      }
      catch( Exception e )
      {
         // Exceptions are logged and swallowed so the timer thread is not killed by a failing
         // runnable.
         DebugManager.getDefault().printException("RateLimitedRunnable delayed call failed", e);
      }
   }


   /** I end the current outstanding lockout period, executing the {@link Runnable}
    * if necessary.
    */
   synchronized private void endLockout()
   {
      mIsLockedOut = false;
      if( mOutstandingRequest )
      {
         mOutstandingRequest = false;
         // Runs the deferred request now, which starts a fresh lockout period.
         run();
      }
   }


   // ************************************************************************
   //     static instances
   // ************************************************************************

   /** A single daemon timer shared by all instances to end lockout periods.
    */
   private static final Timer mTimer = new Timer( true );


   /** I create the next task that will end the current lockout period.
    */
   private TimerTask createDelayedTask()
   {
      return new TimerTask()
      {
         public void run()  {  endLockout(); }
      };
   }


}
