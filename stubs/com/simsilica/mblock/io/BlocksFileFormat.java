/* Stand-in: a plain replacement for the unpublished mblock blocks file reader; it reads a plain
   text grid of digits. */
package com.simsilica.mblock.io;

import com.simsilica.mblock.CellArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 *  Reads .blocks classpath resources in this text format:
 *  <pre>
 *  # comment lines and blank lines are skipped anywhere
 *  sx sy sz
 *  then sy layers, bottom (y = 0) first; each layer is sz rows,
 *  z = 0 first; each row is exactly sx characters, x = 0 first,
 *  each a digit: 0 = empty, n = cell type n.
 *  </pre>
 *  Blank lines between layers are only for reading ease.
 */
public class BlocksFileFormat {

    private BlocksFileFormat() {
    }

    public static CellArray loadCellArray( String name ) throws IOException {
        String resource = name.startsWith("/") ? name : "/" + name;
        InputStream in = BlocksFileFormat.class.getResourceAsStream(resource);
        if( in == null ) {
            throw new IOException("Resource not found:" + resource);
        }
        List<String> lines = new ArrayList<>();
        try( BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)) ) {
            String line;
            while( (line = reader.readLine()) != null ) {
                line = line.trim();
                if( !line.isEmpty() && !line.startsWith("#") ) {
                    lines.add(line);
                }
            }
        }
        if( lines.isEmpty() ) {
            throw new IOException("Empty blocks file:" + resource);
        }
        String[] size = lines.get(0).split("\\s+");
        if( size.length != 3 ) {
            throw new IOException("Bad size line in " + resource + ":" + lines.get(0));
        }
        int sx = Integer.parseInt(size[0]);
        int sy = Integer.parseInt(size[1]);
        int sz = Integer.parseInt(size[2]);
        if( lines.size() != 1 + sy * sz ) {
            throw new IOException("Expected " + (sy * sz) + " rows in " + resource + ", found:" + (lines.size() - 1));
        }
        CellArray cells = new CellArray(sx, sy, sz);
        int row = 1;
        for( int y = 0; y < sy; y++ ) {
            for( int z = 0; z < sz; z++ ) {
                String text = lines.get(row++);
                if( text.length() != sx ) {
                    throw new IOException("Row of wrong length in " + resource + ":" + text);
                }
                for( int x = 0; x < sx; x++ ) {
                    char c = text.charAt(x);
                    if( c < '0' || c > '9' ) {
                        throw new IOException("Bad cell '" + c + "' in " + resource + ":" + text);
                    }
                    cells.setCellType(x, y, z, c - '0');
                }
            }
        }
        return cells;
    }
}
