// Stand-in for the OMCS microphone connector: no sound is carried.
package com.mivetec.omcs.core;

public class MicrophoneConnector extends DeviceConnector {
}
