/*
 * A GPUImageFilter that binds extra image textures beside the photo. Subclasses register drawable
 * ids, onInit uploads them and finds their samplers, onDrawArraysPre binds them before every draw,
 * and onDestroy releases them. The calls must follow the base filter's lifecycle: addInputTexture
 * before init, then draws, then destroy, with all GL work on the thread that owns the GL context.
 */
package com.sellavan.place.gpuimage.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Base of the Instagram-style filters: a fragment shader over the photo (inputImageTexture) and
 * up to five images from drawable resources, given to the shader as inputImageTexture2 to
 * inputImageTexture6 in the order addInputTexture was called.
 */
public class IFImageFilter extends GPUImageFilter {
	/**
	 * The i-th extra image uses texture unit FIRST_TEXTURE_UNIT + i; for example, the second image
	 * uses unit 4.
	 */
	private static final int FIRST_TEXTURE_UNIT = 3;

	private final Context context;
	private final List<Integer> resourceIds = new ArrayList<Integer>();
	/**
	 * Empty until onInit runs, so a draw before that binds no extra texture.
	 */
	private int[] textureIds = new int[0];
	private int[] textureUniforms = new int[0];

	public IFImageFilter(Context context, String fragmentShader) {
		super(NO_FILTER_VERTEX_SHADER, fragmentShader);
		this.context = context;
	}

	/**
	 * Adds the next input image (a drawable resource id); call before the filter is initialised.
	 */
	protected void addInputTexture(int resId) {
		resourceIds.add(resId);
	}

	/**
	 * Runs on the GL thread: uploads each input image as a texture and finds its sampler.
	 */
	@Override
	public void onInit() {
		super.onInit();
		textureIds = new int[resourceIds.size()];
		textureUniforms = new int[resourceIds.size()];
		for (int i = 0; i < resourceIds.size(); i++) {
			// A sampler the shader does not declare gets location -1, and glUniform1i ignores that
			// location.
			textureUniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIds.get(i));
			// Passing true lets OpenGlUtils.loadTexture recycle the decoded bitmap once it has
			// been uploaded.
			textureIds[i] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
		}
	}

	@Override
	protected void onDrawArraysPre() {
		for (int i = 0; i < textureIds.length; i++) {
			// Any slot still holding NO_TEXTURE is skipped, so no texture or sampler is bound for
			// it.
			if (textureIds[i] != OpenGlUtils.NO_TEXTURE) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + FIRST_TEXTURE_UNIT + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
				GLES20.glUniform1i(textureUniforms[i], FIRST_TEXTURE_UNIT + i);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the GL textures and empties both arrays, so a draw after destroy binds nothing.
		// resourceIds is kept, so a later onInit uploads the images again.
		GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
		textureIds = new int[0];
		textureUniforms = new int[0];
	}
}
