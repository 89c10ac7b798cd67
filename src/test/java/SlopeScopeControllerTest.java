import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.transport.OSCPortOut;

import processing.core.PApplet;

//Runs the sketch against stubs/rig and feeds it OSC as DarwiinRemoteOSC would
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SlopeScopeControllerTest {

static Process rig;
static SlopeScopeController sketch;
static OSCPortOut wii;
//bytes that reached the rig, and what the sketch printed
static final ByteArrayOutputStream received = new ByteArrayOutputStream();
static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

@BeforeClass
public static void start() throws Exception
{
  rig = new ProcessBuilder("stubs/rig").start();
  // Copies the rig's stdout into received until the stream ends; any exception just ends the copy.
  new Thread(() -> {
    try { rig.getInputStream().transferTo(received); } catch (Exception e) { }
  }).start();
  while (!Files.exists(Paths.get("/dev/ttyACM0"))) Thread.sleep(50);

  // Redirected before the sketch is built so that all of its println output lands in printed;
  // autoflush makes it visible right away.
  System.setOut(new PrintStream(printed, true));
  sketch = new SlopeScopeController();
  PApplet.runSketch(new String[] {"SlopeScopeController"}, sketch);
  wii = new OSCPortOut(InetAddress.getByName("127.0.0.1"), 5600);
  //started once the waiting stop reaches the rig
  for (int i = 0; i < 200 && received.size() == 0; i++) Thread.sleep(50);
  // Waits up to 200 × 50 ms = 10 s, then requires the very first output to be a single "r".
  assertEquals("r", received.toString());
}

@AfterClass
public static void stop()
{
  sketch.noLoop();
  rig.destroy();
}

static void send(String address, Object... args) throws Exception
{
  wii.send(new OSCMessage(address, Arrays.asList(args)));
}

//streams /wii/irdata every 20 ms for ms milliseconds; returns what reached the rig by shortly after
static String stream(long ms, Float... ir) throws Exception
{
  // The offset is taken before sending, so only this call's bytes are returned.
  int from = received.size();
  // Sends one message about every 20 ms plus send time, so 400 ms gives roughly 20 messages.
  for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
    send("/wii/irdata", (Object[]) ir);
  // Gives the sketch and rig half a second to deliver late bytes.
  Thread.sleep(500);
  return received.toString().substring(from);
}

//one visible point at x, y
static String point(float x, float y) throws Exception
{
  // Arguments are x, y, size triples for four points; only the first has size 3, the others use
  // 15.
  return stream(400, x, y, 3f, 0f, 0f, 15f, 0f, 0f, 15f, 0f, 0f, 15f);
}

@Test
public void test1TrackingAveragesVisiblePoints() throws Exception
{
  //average x 0.76 is RIGHT_MEDIUM, y 0.7 UP_MEDIUM; the size 15 points do not count
  String got = stream(400, 0.95f, 0.7f, 3f, 0.57f, 0.7f, 5f, 0f, 0f, 15f, 0f, 0f, 15f);
  assertTrue(got, got.contains("bbb"));
}

@Test
public void test2CommandTable() throws Exception
{
  //every pan zone, and every tilt zone among them
  float[][] positions = {
    {0.9f, 0.7f}, {0.75f, 0.55f}, {0.6f, 0.375f}, {0.5f, 0.2f},
    {0.4f, 0.05f}, {0.25f, 0.7f}, {0.1f, 0.375f}};
  // The character at index i is expected for positions[i]; for example {0.9, 0.7} should give
  // "aaa".
  String letters = "aiqyGfu";
  for (int i = 0; i < positions.length; i++)
  {
    String got = point(positions[i][0], positions[i][1]);
    String want = letters.substring(i, i + 1);
    assertTrue(want + " for " + Arrays.toString(positions[i]) + ": " + got, got.contains(want.repeat(3)));
  }
}

@Test
public void test3NoVisiblePointStops() throws Exception
{
  String got = stream(400, 0.9f, 0.7f, 15f, 0.1f, 0.1f, 15f, 0.9f, 0.1f, 20f, 0.1f, 0.7f, 15f);
  // Every size here is 15 or 20, so no point counts and the output must be only r's, at least
  // three of them.
  assertTrue(got, got.matches("rrr+"));
}

@Test
public void test4WaitingStopsOnce() throws Exception
{
  int from = received.size();
  point(0.9f, 0.7f);
  Thread.sleep(1000);
  String got = received.toString().substring(from);
  // After the stream and a further second, a run of a's must be followed by exactly one r.
  assertTrue(got, got.matches("a+r"));
}

@Test
public void test5KeyBTogglesSending() throws Exception
{
  sketch.key = 'b';
  // Calls the handler directly; the first call stops output, so point returns "" and the second
  // call restores it.
  sketch.keyReleased();
  assertEquals("", point(0.9f, 0.7f));
  sketch.keyReleased();
  assertTrue(point(0.9f, 0.7f).contains("aaa"));
}

@Test
public void test6ConnectionStatus() throws Exception
{
  int from = printed.size();
  send("/wii/connected", 1);
  Thread.sleep(300);
  // Both checks read from the same offset, so earlier output is ignored.
  assertTrue(printed.toString().substring(from).contains("wii connected\n"));
  send("/wii/connected", 0);
  Thread.sleep(300);
  assertTrue(printed.toString().substring(from).contains("wii DISCONNECTED\n"));
}
}
