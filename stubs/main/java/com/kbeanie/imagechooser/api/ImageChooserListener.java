// Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry here serves:
// the listener that gets the chosen image or an error.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {

    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
