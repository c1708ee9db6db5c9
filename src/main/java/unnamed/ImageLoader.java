package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Class for the loading Java ME Images.
 */
public final class ImageLoader
{
    
    /**
     * Loads the image given the offset and the length in the byte array.
     * @param imageData byte array containing the data
     * @param offset offset in the byte array for the image data
     * @param length length after the offset to read in
     * @return Image
     * @throws Exception
     */
    public static final Image loadImage(byte[] imageData, int offset, int length) throws Exception
	{
        System.out.println("offset" + offset + " length " + length);
        // The bytes from offset up to offset+length must hold one whole image in a format the
        // platform decodes, or createImage throws.
        return Image.createImage(imageData,offset,length);
    }
    
	 /**
     * Loads the image from a InputStream.
     * @param inputStream stream to read the image
     * @return Image
     * @throws Exception
     */
	public static final Image loadImageStream(DataInputStream inputStream) throws Exception
	{
        return Image.createImage(inputStream);
    }

}
