package fileio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedFileOutput {
    public final RandomAccessFile randomFile;
    public final FileDescriptor fileDescriptor;
    public final BufferedOutputStream output;

    /**
     * Initializes the internal RandomAccessFile instance and the output
     * stream for writing
     * @throws IOException if unable to initialize random access for writing
     */
    public BufferedFileOutput(File file) throws IOException
    {
        // "rw" creates the file if it does not exist.
        randomFile = new RandomAccessFile(file, "rw");
        fileDescriptor = randomFile.getFD();
        // The stream writes through randomFile's descriptor, so both share one file position.
        // Flush output before seeking or reading through randomFile.
        output = new BufferedOutputStream(new FileOutputStream(randomFile.getFD()));
    }
}
