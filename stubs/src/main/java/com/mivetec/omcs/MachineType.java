// Stand-in for the OMCS machine type of a device owner.
package com.mivetec.omcs;

public enum MachineType {
    Android, IOS
}
