// Small replacement for the image cropper's options (the library is not served here).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }
}
