/* Stand-in: a plain replacement for the unpublished mblock material registry; it reads a plain
   text list of coloured materials. */
package com.simsilica.mblock.config;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.math.ColorRGBA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Loads block materials from a text file (for example /materials.mset).
 *  One material a line: <code>name r g b a</code> with float colour parts
 *  in 0..1.  Blank lines and lines starting with # are skipped.  Each
 *  becomes a Lighting.j3md material with UseMaterialColors and Diffuse =
 *  Ambient = the colour; alpha below 1 turns on alpha blending.  The map
 *  keeps file order, so the first material is cell type 1.
 */
public class MaterialRegistry {

    static Logger log = LoggerFactory.getLogger(MaterialRegistry.class);

    private MaterialRegistry() {
    }

    public static Map<String, Material> loadCompiledMaterials( AssetManager assets, InputStream in ) throws IOException {
        Map<String, Material> result = new LinkedHashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            int lineNumber = 0;
            while( (line = reader.readLine()) != null ) {
                lineNumber++;
                line = line.trim();
                if( line.isEmpty() || line.startsWith("#") ) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if( parts.length != 5 ) {
                    throw new IOException("Line " + lineNumber + ": expected 'name r g b a', got:" + line);
                }
                ColorRGBA color;
                try {
                    color = new ColorRGBA(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
                                          Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
                } catch( NumberFormatException e ) {
                    throw new IOException("Line " + lineNumber + ": bad colour:" + line, e);
                }
                Material mat = new Material(assets, "Common/MatDefs/Light/Lighting.j3md");
                mat.setName(parts[0]);
                mat.setBoolean("UseMaterialColors", true);
                mat.setColor("Diffuse", color);
                mat.setColor("Ambient", color);
                if( color.a < 1 ) {
                    mat.getAdditionalRenderState().setBlendMode(RenderState.BlendMode.Alpha);
                }
                result.put(parts[0], mat);
            }
        } finally {
            reader.close();
        }
        log.info("Loaded materials:" + result.keySet());
        return result;
    }
}
