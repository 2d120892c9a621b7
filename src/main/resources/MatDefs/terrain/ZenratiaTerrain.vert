#import "Common/ShaderLib/GLSLCompat.glsllib"

uniform mat4 g_WorldViewProjectionMatrix;
uniform mat4 g_WorldMatrix;

attribute vec3 inPosition;
attribute vec3 inNormal;

varying vec3 worldPos;
varying vec3 worldNormal;

void main() {
    vec4 pos = vec4(inPosition, 1.0);
    worldPos = (g_WorldMatrix * pos).xyz;
    worldNormal = normalize((g_WorldMatrix * vec4(inNormal, 0.0)).xyz);
    gl_Position = g_WorldViewProjectionMatrix * pos;
}
