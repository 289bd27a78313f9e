// Stand-in for the image chooser library behind com.b.a.a, which no registry here serves:
// a chosen image; a() is the path of its copy in <external storage>/bichooser/.
package com.b.a.a;

public class c_2 {

    private final String filePathOriginal;

    c_2(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String a() {
        return filePathOriginal;
    }
}
