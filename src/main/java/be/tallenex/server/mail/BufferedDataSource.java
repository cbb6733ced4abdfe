/*
 * Wraps an in-memory byte array and a name as an Activation DataSource, which DefaultMailMessage
 * places in a DataHandler to attach raw bytes to a mail body part.
 */
package be.tallenex.server.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class BufferedDataSource implements DataSource {
    private byte[] _data;
    private String _name;

    public BufferedDataSource(byte[] data, String name) {
        super();
        this._data = data;
        this._name = name;
    }

    @Override
    public String getContentType() {
        // The type is fixed, whatever the name's extension.
        return "application/octet-stream";
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns a new stream, so every read starts at the first byte.
        return new ByteArrayInputStream(_data);
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream out = new ByteArrayOutputStream();
        out.write(_data);

        return out;
    }

}
