// Stand-in for the esbasic file type enum.
package com.mivetec.esbasic.models;

public enum FileType {
    Image, Audio, Video, Document, Archive, Other
}
