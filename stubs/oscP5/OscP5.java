package oscP5;

import java.lang.reflect.Method;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.messageselector.OSCPatternAddressMessageSelector;
import com.illposed.osc.transport.OSCPortIn;

//Stand-in for the oscP5 library, with only the members the sketch calls.
//Listens for OSC over UDP through javaosc.
public class OscP5 {

  OSCPortIn in;

  public OscP5(Object parent, int port)
  {
    try
    {
      in = new OSCPortIn(port);
      in.startListening();
    }
    catch (java.io.IOException e)
    {
      throw new RuntimeException("cannot listen for OSC on port " + port, e);
    }
  }

  //call target's public method of that name with the arguments of each message sent to addrPattern
  public void plug(Object target, String methodName, String addrPattern)
  {
    in.getDispatcher().addListener(new OSCPatternAddressMessageSelector(addrPattern), event -> {
      OSCMessage message = event.getMessage();
      try
      {
        // Takes the first method of that name whatever its parameters; oscP5 also matches argument
        // types.
        for (Method method : target.getClass().getMethods())
        {
          if (method.getName().equals(methodName))
          {
            method.invoke(target, message.getArguments().toArray());
            return;
          }
        }
        System.err.println("oscP5: no method " + methodName + " for " + addrPattern);
      }
      catch (Exception e)
      {
        System.err.println("oscP5: dropped " + addrPattern + " " + message.getArguments() + ": " + e);
      }
    });
  }
}
