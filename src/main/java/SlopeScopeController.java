import netP5.NetAddress;

import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

//Controls the movement of the 'SlopeScope'. Receives IR data over OSC
//and sends pan/tilt commands over a serial connection
public class SlopeScopeController extends PApplet {

OscP5 osc;
NetAddress myRemoteLocation;
Serial port;

//Millisecond wait at the end of each frame
final static int WAIT_TIME=30;
//Speed of sketch
final static int FRAME_RATE=20;
//size of sketch set here
final static int WIDTH=1000;
final static int HEIGHT=600;
//font and font size
final static String FONT="HelveticaNeue-Light-15.vlw";
//container for wii IR data
float[] ir;
//font holder
PFont font;
//Averaged IR positions
float tempavX, tempavY;
int avX, avY, numPoints,noPoints,lastCommand;
//Pan and tilt characters and the combined command sent over serial
char tiltGo,panGo,finalCommand;
//English string for diagnostic display
String panEng,tiltEng;

final static char LEFT_SLOW='A';
final static char LEFT_MEDIUM='B';
final static char LEFT_FAST='C';
final static char RIGHT_SLOW='D';
final static char RIGHT_MEDIUM='E';
final static char RIGHT_FAST='F';
final static char UP_SLOW='G';
final static char UP_MEDIUM='H';
final static char DOWN_SLOW='I';
final static char DOWN_MEDIUM='J';
final static char STOP_PAN='K';
final static char STOP_TILT='L';

//is the wii connected and transmitting
  Boolean wiiIrTransmitting=false;
Boolean stopOnce=false;
Boolean noTransmit=false;

public void setup() 
{
  size(WIDTH, HEIGHT);
  frameRate(FRAME_RATE);
  // Opens the first listed serial port at 115200 baud. Indexing fails if no port is present.
  port = new Serial(this, Serial.list()[0],115200);

  //listen to OSC from DarwiinRemoteOSC
  osc = new OscP5(this, 5600);
  // oscP5 calls methods by name, so ir must keep exactly twelve float parameters to match the
  // message.
  osc.plug(this, "ir", "/wii/irdata");
  osc.plug(this, "connected", "/wii/connected");

  //four points with x, y and size each
  ir = new float[4 * 3];

  //load font for on screen diagnostics
  font = loadFont(FONT);
  textFont(font);
}

/**
 * An id of 1 only logs. Transmission is marked only by incoming IR data.
 */
public void connected(int id) 
{  
  if (id==1)
  {
    println("wii connected");
  } 
  else 
  {
    wiiIrTransmitting = false;
    println("wii DISCONNECTED");
  }
}

public void ir(float x1,float y1, float s1, float x2,float y2,float s2, float x3,float y3, float s3, float x4,float y4,float s4) 
{
  // Each /wii/irdata message sets this, and drawGrid clears it every frame, so a frame with no new
  // message since the last one shows the connect screen.
  wiiIrTransmitting=true;
  
  ir[0] = x1;
  ir[1] = y1;
  ir[2] = s1;
  ir[3] = x2;
  ir[4] = y2;
  ir[5] = s2;
  ir[6] = x3;
  ir[7] = y3;
  ir[8] = s3;
  ir[9] = x4;
  ir[10] = y4;
  ir[11] = s4;
  
}

public void draw() 
{
  background(0);

  textAlign(LEFT);

  //check if wii is transmitting and if so continue with routine
  if (!wiiIrTransmitting) 
  {
    //draw PLEASE CONNECT WII
    fill(255);
    //center align
    textAlign(CENTER|CENTER);
    text("Please connect WiiMote using DarwiinOSC",width/2,height/2);
    
    // stopOnce makes the 'r' (stop both axes) go out once per loss of signal instead of every
    // frame; it is cleared again once IR data returns.
    if(!stopOnce)
    {
      stopOnce=true;
      println("stopping");
      send('r');
    }
    
    return;
  }  
    
  //reset all temporary variables and flags
  avX = 0;
  avY = 0;
  tempavX = 0;
  tempavY = 0;
  numPoints = 0;
  // Rearms the single stop command for the next time the signal is lost.
  stopOnce=false;
 
  //draw a control grid onscreen
  drawGrid();
 
  //cycle through all four IR tracking points
  for (int i=0; i < 12;i+=3)
  {
    //only count points below the size threshold
    if (ir[i+2] < 15.0f) 
    {
      numPoints++;
      tempavX += ir[i];
      tempavY += ir[i+1];  
    }
  }
  //diagnostic
  text("Number of points: " + numPoints, 25, 35);

  if(noTransmit)
  {
     //center align
     textAlign(CENTER|CENTER);
     text("SERIAL COMMUNICATION DISABLED",width/2,height/2-10);
     text("press b to toggle serial communication",width/2,height/2+30);
     textAlign(LEFT);
  }

  //stop and return if no points found
  if (numPoints==0) 
  {
    // No usable points stops both axes every frame, unlike the single stop sent when the wii goes
    // quiet.
    send('r');
    text("Pan:  STOP", 25, 55);
    text("Tilt: STOP", 25, 75);
    
    return;
  }

  //Average values, scale to window and invert X and Y
  tempavX=tempavX/numPoints;
  tempavY=tempavY/numPoints;
  // X is mapped from 0..1 and Y from 0..0.75 onto the window, then both are flipped. Example: raw
  // x 0.2 gives 200, flipped to avX 800, which pans LEFT_MEDIUM.
  avX = PApplet.parseInt(map(tempavX,0,1, 0, WIDTH));
  avY = PApplet.parseInt(map(tempavY,0,0.75f, 0, HEIGHT));
  avX=WIDTH-avX;
  avY=HEIGHT-avY;
  
  //Now, control method for pan/tilt
  if(avX>450 && avX<550)
  {
    panGo=STOP_PAN;
    panEng="STOP";
  }
  else if(avX<450)
  {
    //right stuff
    if(avX<150)
    {
      panGo=RIGHT_FAST;
      panEng="RIGHT_FAST";
    }
    else if(avX<300)
    {
      panGo=RIGHT_MEDIUM;
      panEng="RIGHT_MEDIUM";
    }
    else
    {
      panGo=RIGHT_SLOW;
      panEng="RIGHT_SLOW";
    }
  }
  else if(avX>550)
  {
    if(avX>850)
    {
      panGo=LEFT_FAST;
      panEng="LEFT_FAST";
    }
    else if(avX>700)
    {
      panGo=LEFT_MEDIUM;
      panEng="LEFT_MEDIUM";
    }
    else
    {
      panGo=LEFT_SLOW;
      panEng="LEFT_SLOW";
    }
  }

  // These Y bands (125, 200, 400, 475) must match the horizontal lines drawn in drawGrid.
  if(avY>200 && avY<400)
  {
    tiltGo=STOP_TILT;
    tiltEng="STOP";    
  }
  else if(avY<200)
  {
    //up stuff
    if(avY<125)
    {
      tiltGo=UP_MEDIUM;
      tiltEng="UP_MEDIUM"; 
    }
    else
    {
      tiltGo=UP_SLOW;
      tiltEng="UP_SLOW"; 
    }
  }
  else if(avY>400)
  {
    if(avY>475)
    {
      tiltGo=DOWN_MEDIUM;
      tiltEng="DOWN_MEDIUM";
    }
    else
    {
      tiltGo=DOWN_SLOW;
      tiltEng="DOWN_SLOW";
    }
  }
  // 'r' means stop pan and stop tilt. It is also what goes out when no pan/tilt pair below
  // matches.
  finalCommand='r';  

   //combine pan and tilt into a single command character
   if(panGo==RIGHT_FAST && tiltGo==UP_MEDIUM)
   { 
     finalCommand='a';
   }
   else if(panGo==RIGHT_MEDIUM && tiltGo==UP_MEDIUM)
   { 
     finalCommand='b';
   }
   else if(panGo==RIGHT_SLOW && tiltGo==UP_MEDIUM)
   { 
     finalCommand='c';
   }
   else if(panGo==STOP_PAN && tiltGo==UP_MEDIUM)
   { 
     finalCommand='d';
   }
   else if(panGo==LEFT_SLOW && tiltGo==UP_MEDIUM)
   { 
     finalCommand='e';
   }
   else if(panGo==LEFT_MEDIUM && tiltGo==UP_MEDIUM)
   { 
     finalCommand='f';
   }
   else if(panGo==LEFT_FAST && tiltGo==UP_MEDIUM)
   { 
     finalCommand='g';
   }
   else if(panGo==RIGHT_FAST && tiltGo==UP_SLOW)
   { 
     finalCommand='h';
   }
   else if(panGo==RIGHT_MEDIUM && tiltGo==UP_SLOW)
   { 
     finalCommand='i';
   }
   else if(panGo==RIGHT_SLOW && tiltGo==UP_SLOW)
   { 
     finalCommand='j';
   }
   else if(panGo==STOP_PAN && tiltGo==UP_SLOW)
   { 
     finalCommand='k';
   }
   else if(panGo==LEFT_SLOW && tiltGo==UP_SLOW)
   { 
     finalCommand='l';
   }
   else if(panGo==LEFT_MEDIUM && tiltGo==UP_SLOW)
   { 
     finalCommand='m';
   }
   else if(panGo==LEFT_FAST && tiltGo==UP_SLOW)
   { 
     finalCommand='n';
   }
   else if(panGo==RIGHT_FAST && tiltGo==STOP_TILT)
   { 
     finalCommand='o';
   }
   else if(panGo==RIGHT_MEDIUM && tiltGo==STOP_TILT)
   { 
     finalCommand='p';
   }
   else if(panGo==RIGHT_SLOW && tiltGo==STOP_TILT)
   { 
     finalCommand='q';
   }
   else if(panGo==STOP_PAN && tiltGo==STOP_TILT)
   { 
     finalCommand='r';
   }
   else if(panGo==LEFT_SLOW && tiltGo==STOP_TILT)
   { 
     finalCommand='s';
   }
   else if(panGo==LEFT_MEDIUM && tiltGo==STOP_TILT)
   { 
     finalCommand='t';
   }
   else if(panGo==LEFT_FAST && tiltGo==STOP_TILT)
   { 
     finalCommand='u';
   }
   else if(panGo==RIGHT_FAST && tiltGo==DOWN_SLOW)
   { 
     finalCommand='v';
   }
   else if(panGo==RIGHT_MEDIUM && tiltGo==DOWN_SLOW)
   { 
     finalCommand='w';
   }
   else if(panGo==RIGHT_SLOW && tiltGo==DOWN_SLOW)
   { 
     finalCommand='x';
   }
   else if(panGo==STOP_PAN && tiltGo==DOWN_SLOW)
   { 
     finalCommand='y';
   }
   else if(panGo==LEFT_SLOW && tiltGo==DOWN_SLOW)
   { 
     finalCommand='z';
   }
   else if(panGo==LEFT_MEDIUM && tiltGo==DOWN_SLOW)
   { 
     finalCommand='A';
   }
   else if(panGo==LEFT_FAST && tiltGo==DOWN_SLOW)
   { 
     finalCommand='B';
   }
   else if(panGo==RIGHT_FAST && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='C';
   }
   else if(panGo==RIGHT_MEDIUM && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='D';
   }
   else if(panGo==RIGHT_SLOW && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='E';
   }
   else if(panGo==STOP_PAN && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='F';
   }
   else if(panGo==LEFT_SLOW && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='G';
   }
   else if(panGo==LEFT_MEDIUM && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='H';
   }
   else if(panGo==LEFT_FAST && tiltGo==DOWN_MEDIUM)
   { 
     finalCommand='I';
   }
   
   send(finalCommand);

    text("Pan:  "+panEng,25,55);
    text("Tilt: "+tiltEng,25,75);
    text("X: "+avX,25,95);
    text("Y: "+avY,25,115);

  fill(color(255));
  ellipse(avX, avY, 5, 5);
  
  // This pause is added to the frame-rate limit, and it is reached only when a point was tracked.
  delay(WAIT_TIME);
}

public void drawGrid()
{   
  rectMode(CORNER);
  noStroke();
  
  fill(color(102));
  rect(0,0,150,height);
  rect(width-150,0,150,height);
  
  fill(color(85));
  rect(150,0,150,height);
  rect(width-300,0,150,height);
  
  fill(color(51));
  rect(300,0,150,height);
  rect(width-450,0,150,height);
  
  fill(color(0));
  rect(450,0,100,height);
  
  fill(0);
  stroke(color(119));
  line(0,height/2,width,height/2);
  line(width/2,0,width/2,height);
  line(0,125,width,125);
  line(0,200,width,200);
  line(0,400,width,400);
  line(0,475,width,475);

  stroke(color(85));
  fill(color(51));
  rect(20,18,150,103);
  fill(color(204));
  noStroke();
  
  //cleared each frame; set again when new IR data arrives
  wiiIrTransmitting=false;
  
}

public void keyReleased()
{
 if ((key == 'b'||key=='B')&&noTransmit)
  {
    noTransmit=false;
  }
  else if((key == 'b'||key=='B')&&!noTransmit)
  {
    noTransmit=true;
  } 
}

public void send(char command)
{
  // The b key toggles noTransmit, which suppresses both the console echo and the serial write.
  if(!noTransmit)
  { 
    println(command);
    port.write(command);
  }
}

static public void main(String args[]) {
  // The class name string must match this class for the sketch to launch.
  PApplet.main(new String[] { "--bgcolor=#FFFFFF", "SlopeScopeController" });
}
}
