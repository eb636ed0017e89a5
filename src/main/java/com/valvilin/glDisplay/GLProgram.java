package com.valvilin.glDisplay;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A GLES 2.0 program that draws one I420 picture: three luminance textures (Y, U, V) turned into
 * RGB by the fragment shader (BT.601, video range). Must be used on the GL thread.
 */
public class GLProgram {
	/**
	 * Corners as x,y pairs in triangle strip order (bottom left, bottom right, top left, top
	 * right), covering all of clip space from -1 to 1.
	 */
	public static float[] squareVertices = { -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f };
	/**
	 * Texture point for each corner. t is 1 at the bottom, so the first row uploaded (t = 0) shows
	 * at the top.
	 */
	private static final float[] COORD_VERTICES = { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f };

	private static final String VERTEX_SHADER = "attribute vec4 vPosition;\n"
			+ "attribute vec2 a_texCoord;\n"
			+ "varying vec2 tc;\n"
			+ "void main() {\n"
			+ "  gl_Position = vPosition;\n"
			+ "  tc = a_texCoord;\n"
			+ "}\n";
	/**
	 * Video range: Y 16 gives (16/255 - 0.0625) * 1.1644, about 0 (black), and Y 235 gives about
	 * 1.0 (white). U and V are centred on 128.
	 */
	private static final String FRAGMENT_SHADER = "precision mediump float;\n"
			+ "uniform sampler2D tex_y;\n"
			+ "uniform sampler2D tex_u;\n"
			+ "uniform sampler2D tex_v;\n"
			+ "varying vec2 tc;\n"
			+ "void main() {\n"
			+ "  float y = 1.1644 * (texture2D(tex_y, tc).r - 0.0625);\n"
			+ "  float u = texture2D(tex_u, tc).r - 0.5;\n"
			+ "  float v = texture2D(tex_v, tc).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.5960 * v, y - 0.3918 * u - 0.8130 * v, y + 2.0172 * u, 1.0);\n"
			+ "}\n";

	// the first of this program's three texture units
	private int mUnit;
	/**
	 * glCreateProgram gives 0 on failure, so only a positive id counts as built.
	 */
	private int mProgram = -1;
	private int mPositionHandle, mCoordHandle;
	private int[] mTextures;
	private int mTextureWidth, mTextureHeight;
	private FloatBuffer mVertexBuffer, mCoordBuffer;

	/**
	 * position: which program this is, when several draw at once; each takes three texture units.
	 */
	public GLProgram(int position) {
		// Position 1 takes units 3 to 5. GLES 2.0 promises only 8 fragment texture units, so
		// positions 0 and 1 always fit.
		mUnit = position * 3;
	}

	public boolean isProgramBuilt() {
		return mProgram > 0;
	}

	public void buildProgram(GLSurfaceView surface) {
		int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
		int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, vertex);
		GLES20.glAttachShader(mProgram, fragment);
		GLES20.glLinkProgram(mProgram);
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		mCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
		// Drops the texture names, so the next buildTextures generates new ones instead of
		// deleting the old.
		mTextures = null;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	public void createBuffers(float[] vert) {
		mVertexBuffer = floatBuffer(vert);
		mCoordBuffer = floatBuffer(COORD_VERTICES);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// Four bytes a float. GL reads vertex data from a direct buffer in native byte order.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		// GL reads from the buffer's position, so it has to be back at the start.
		buffer.position(0);
		return buffer;
	}

	/**
	 * Uploads the planes (w x h luma, w/2 x h/2 chroma) and draws them over the current viewport,
	 * scaled by scale and moved by (vpX, vpY) pixels from its top left corner.
	 */
	public void buildTextures(ByteBuffer y, ByteBuffer u, ByteBuffer v, int w, int h, float vpX, float vpY, float scale) {
		if (mVertexBuffer == null) {
			createBuffers(squareVertices);
		}
		// Textures are only remade when the size changes; otherwise glTexImage2D refills the same
		// ones.
		if (mTextures == null || w != mTextureWidth || h != mTextureHeight) {
			if (mTextures != null) {
				GLES20.glDeleteTextures(3, mTextures, 0);
			}
			mTextures = new int[3];
			GLES20.glGenTextures(3, mTextures, 0);
			mTextureWidth = w;
			mTextureHeight = h;
		}
		// Chroma rows can have any length (w = 350 gives 175 bytes), and the default alignment of
		// 4 would expect padded rows.
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		ByteBuffer[] planes = { y, u, v };
		String[] names = { "tex_y", "tex_u", "tex_v" };
		// glUniform1i below acts on the program in use, so this has to come first.
		GLES20.glUseProgram(mProgram);
		for (int i = 0; i < 3; i++) {
			// Integer halves: 352x288 gives 176x144 chroma, and an odd width of 353 also gives
			// 176.
			int pw = i == 0 ? w : w / 2;
			int ph = i == 0 ? h : h / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + mUnit + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0, GLES20.GL_LUMINANCE,
					GLES20.GL_UNSIGNED_BYTE, planes[i]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// GLES 2.0 samples non-power-of-two textures only with clamped wrap and no mipmaps.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// The sampler takes the unit number, not GL_TEXTURE0 + unit.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, names[i]), mUnit + i);
		}
		// Stride 8 is two floats of 4 bytes a vertex.
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mCoordBuffer);
		GLES20.glEnableVertexAttribArray(mCoordHandle);

		// GL counts the viewport from the bottom left, the view moves from the top left
		int[] port = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, port, 0);
		int sw = (int) (port[2] * scale);
		int sh = (int) (port[3] * scale);
		// Viewport 1000x800, scale 0.5, vpX 10, vpY 20: a 500x400 area at (10, 380), whose top
		// lies 20 px below the viewport's top.
		GLES20.glViewport(port[0] + (int) vpX, port[1] + port[3] - sh - (int) vpY, sw, sh);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Restored because the next call reads the viewport again; left changed, the scale would
		// compound.
		GLES20.glViewport(port[0], port[1], port[2], port[3]);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mCoordHandle);
	}
}
