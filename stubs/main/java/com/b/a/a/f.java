// Stand-in for the image chooser library behind com.b.a.a, which no registry here serves:
// the listener that gets the chosen image or an error.
package com.b.a.a;

public interface f {

    void onImageChosen(c_2 image);

    void onError(String reason);
}
