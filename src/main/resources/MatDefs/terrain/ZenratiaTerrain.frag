#import "Common/ShaderLib/GLSLCompat.glsllib"

#ifdef HAS_DIFFUSE
    uniform vec4 m_Diffuse;
#endif
#ifdef HAS_AMBIENT
    uniform vec4 m_Ambient;
#endif
#ifdef HAS_ATLAS
    uniform sampler2D m_DiffuseAtlas;
#endif

varying vec3 worldPos;
varying vec3 worldNormal;

void main() {
    vec4 diffuse = vec4(1.0);
    #if defined(MATERIAL_COLORS) && defined(HAS_DIFFUSE)
        diffuse = m_Diffuse;
    #endif
    #if defined(HAS_ATLAS) && !defined(IS_FLUID)
        diffuse.rgb *= texture2D(m_DiffuseAtlas, worldPos.xz / 16.0).rgb;
    #endif

    vec3 normal = normalize(worldNormal);
    #ifdef CALC_NORMALS
        normal = normalize(cross(dFdx(worldPos), dFdy(worldPos)));
        if( normal.y < 0.0 ) {
            normal = -normal;
        }
    #endif

    // Fixed sun from above and a little to the side
    float shade = max(dot(normal, normalize(vec3(0.3, 1.0, 0.2))), 0.0);

    vec3 ambient = vec3(0.3);
    #if defined(MATERIAL_COLORS) && defined(HAS_AMBIENT)
        ambient *= m_Ambient.rgb;
    #endif

    gl_FragColor = vec4(diffuse.rgb * (shade * 0.8 + ambient), diffuse.a);
}
