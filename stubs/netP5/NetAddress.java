package netP5;

//Stand-in for the netP5 library's NetAddress: the sketch only declares a field of this type
public class NetAddress {
}
