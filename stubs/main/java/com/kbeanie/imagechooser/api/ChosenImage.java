// Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry here serves:
// a chosen image; getFilePathOriginal() is the path of its copy in <external storage>/bichooser/.
package com.kbeanie.imagechooser.api;

public class ChosenImage {

    private final String filePathOriginal;

    ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
