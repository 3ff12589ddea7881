// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance; see README.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A GL program built from assets/<ns>/shaders/core/<name>.json: the vertex and fragment programs it names
 * (namespaced, cached by name), the vertex format's attribute names bound to locations 0,1,2... before
 * linking, and the uniforms and samplers the JSON declares.
 */
public class ShaderInstance implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShaderInstance.class);
    private static final Map<String, Integer> COMPILED = new HashMap<>();
    private static final AbstractUniform DUMMY = new AbstractUniform();

    private final String name;
    private final int programId;
    private final boolean linked;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final List<String> samplerNames = new ArrayList<>();
    private final List<Integer> samplerLocations = new ArrayList<>();
    private final Map<String, Object> samplers = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        name = location.toString();
        JsonObject json;
        try (Reader reader = provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "shaders/core/" + location.getPath() + ".json")).openAsReader()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException exception) {
            throw new IOException("Invalid shader JSON for " + name, exception);
        }
        int vertex = compile(provider, GL20.GL_VERTEX_SHADER, json.get("vertex").getAsString(), ".vsh");
        int fragment = compile(provider, GL20.GL_FRAGMENT_SHADER, json.get("fragment").getAsString(), ".fsh");
        programId = GL20.glCreateProgram();
        GL20.glAttachShader(programId, vertex);
        GL20.glAttachShader(programId, fragment);
        List<String> attributes = format.getElementAttributeNames();
        for (int i = 0; i < attributes.size(); i++)
            GL20.glBindAttribLocation(programId, i, attributes.get(i));
        GL20.glLinkProgram(programId);
        linked = GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) != GL11.GL_FALSE;
        if (!linked)
            LOGGER.warn("Error encountered when linking program containing VS {} and FS {}. Log output: {}",
                    json.get("vertex").getAsString(), json.get("fragment").getAsString(), GL20.glGetProgramInfoLog(programId));
        if (json.has("samplers"))
            for (JsonElement sampler : json.getAsJsonArray("samplers")) {
                String samplerName = sampler.getAsJsonObject().get("name").getAsString();
                samplerNames.add(samplerName);
                samplerLocations.add(GL20.glGetUniformLocation(programId, samplerName));
            }
        if (json.has("uniforms"))
            for (JsonElement element : json.getAsJsonArray("uniforms")) {
                JsonObject declared = element.getAsJsonObject();
                String uniformName = declared.get("name").getAsString();
                Uniform uniform = new Uniform(declared.get("type").getAsString(), declared.get("count").getAsInt());
                var values = declared.getAsJsonArray("values");
                for (int i = 0; values != null && !values.isEmpty() && i < uniform.getCount(); i++) {
                    // When the values array is shorter than count, its last value is repeated.
                    // Minecraft instead rejects any length other than 1 or count.
                    float value = values.get(Math.min(i, values.size() - 1)).getAsFloat();
                    if (uniform.getIntBuffer() != null)
                        uniform.getIntBuffer().put(i, (int) value);
                    else
                        uniform.getFloatBuffer().put(i, value);
                }
                uniform.setLocation(GL20.glGetUniformLocation(programId, uniformName));
                uniforms.put(uniformName, uniform);
            }
    }

    /** Compiles (once per name) the program file named in the JSON; a name without namespace is minecraft's. */
    private static int compile(ResourceProvider provider, int type, String program, String extension) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        String key = id + extension;
        Integer cached = COMPILED.get(key);
        if (cached != null)
            return cached;
        String source;
        try (InputStream in = provider.open(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                "shaders/core/" + id.getPath() + extension))) {
            source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader);
            GL20.glDeleteShader(shader);
            throw new IOException("Couldn't compile " + key + ": " + log);
        }
        COMPILED.put(key, shader);
        return shader;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return programId;
    }

    /** Whether the program linked (the mod checks GL_LINK_STATUS itself; tests may read this). */
    public boolean isLinked() {
        return linked;
    }

    public Uniform getUniform(String uniformName) {
        return uniforms.get(uniformName);
    }

    public AbstractUniform safeGetUniform(String uniformName) {
        Uniform uniform = uniforms.get(uniformName);
        return uniform == null ? DUMMY : uniform;
    }

    /** A texture id (Integer) or a RenderTarget (its colour texture) for a declared sampler. */
    public void setSampler(String samplerName, Object texture) {
        samplers.put(samplerName, texture);
    }

    /** What BufferUploader and VertexBuffer fill before a draw: matrices, colour, screen size, Sampler0..11. */
    public void setDefaultUniforms(Matrix4f modelView, Matrix4f projection) {
        // Only these uniforms are filled. Minecraft's version also sets fog, game-time,
        // texture-matrix and line-width uniforms.
        Uniform uniform;
        if ((uniform = getUniform("ModelViewMat")) != null)
            uniform.set(modelView);
        if ((uniform = getUniform("ProjMat")) != null)
            uniform.set(projection);
        if ((uniform = getUniform("ColorModulator")) != null) {
            float[] color = RenderSystem.getShaderColor();
            uniform.set(color[0], color[1], color[2], color[3]);
        }
        if ((uniform = getUniform("ScreenSize")) != null) {
            int[] viewport = new int[4];
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
            uniform.set((float) viewport[2], (float) viewport[3]);
        }
        for (int unit = 0; unit < 12; unit++)
            if (samplerNames.contains("Sampler" + unit))
                setSampler("Sampler" + unit, RenderSystem.getShaderTexture(unit));
    }

    public void apply() {
        GL20.glUseProgram(programId);
        for (int i = 0; i < samplerNames.size(); i++) {
            Object texture = samplers.get(samplerNames.get(i));
            // An unset or unrecognised sampler binds texture 0 here. Minecraft skips unset
            // samplers and also accepts an AbstractTexture.
            int id = texture instanceof RenderTarget target ? target.getColorTextureId()
                    : texture instanceof Integer integer ? integer : 0;
            GL13.glActiveTexture(GL13.GL_TEXTURE0 + i);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
            GL20.glUniform1i(samplerLocations.get(i), i);
        }
        GL13.glActiveTexture(GL13.GL_TEXTURE0);
        uniforms.values().forEach(Uniform::upload);
    }

    public void clear() {
        GL20.glUseProgram(0);
    }

    @Override
    public void close() {
        GL20.glDeleteProgram(programId);
    }
}
