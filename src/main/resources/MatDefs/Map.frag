#import "Common/ShaderLib/GLSLCompat.glsllib"

#ifdef HAS_COLOR
    uniform vec4 m_Color;
#endif
#ifdef HAS_TERRAINMAP
    uniform sampler2D m_TerrainMap;
#endif
#ifdef HAS_FLUIDMAP
    uniform sampler2D m_FluidMap;
#endif
#ifdef HAS_OFFSET
    uniform vec2 m_TextureOffset;
#endif
#ifdef DISCARD_ALPHA
    uniform float m_AlphaDiscardThreshold;
#endif

varying vec2 texCoord;

void main() {
    vec2 uv = texCoord;
    #ifdef HAS_OFFSET
        uv += m_TextureOffset;
    #endif

    vec4 color = vec4(1.0);
    #ifdef HAS_TERRAINMAP
        color = texture2D(m_TerrainMap, uv);
    #endif
    #ifdef HAS_FLUIDMAP
        vec4 fluid = texture2D(m_FluidMap, uv);
        color.rgb = mix(color.rgb, fluid.rgb, fluid.a);
        color.a = max(color.a, fluid.a);
    #endif
    #ifdef HAS_COLOR
        color *= m_Color;
    #endif
    #ifdef DISCARD_ALPHA
        if( color.a < m_AlphaDiscardThreshold ) {
            discard;
        }
    #endif
    gl_FragColor = color;
}
