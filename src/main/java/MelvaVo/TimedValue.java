/*
 * A settable double value paired with a millisecond time.
 */
package MelvaVo;

public interface TimedValue 
{
   public double getValue();
   public void setValue(double value);
   
   public long getTimeMillis();
}
