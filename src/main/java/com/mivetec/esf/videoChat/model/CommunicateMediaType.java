/*
 * Declares two constants, Video and Offline, and nothing else.
 */
package com.mivetec.esf.videoChat.model;

public enum CommunicateMediaType {
    Video,
    Offline
}
