// Stand-in for Croperino's CroperinoConfig: names the file and folder that CroperinoFileUtil works on.
package com.mikelau.croperino;

public class CroperinoConfig {

    static String imageName;
    static String directory;

    /**
     * The directory is relative to external storage. rawDirectory is the same folder as an absolute
     * path on a device; CroperinoFileUtil finds it from the storage root instead.
     */
    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.directory = directory;
    }
}
