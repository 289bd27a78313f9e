package com.alnoza.cutecam.gpufilters;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The editor's 17 effects as GPUImage filters: index 0 is the original image, the others are
 * colour matrices (ORIGINAL, 1977, AMARO, BRANNAN, EARLYBIRD, HEFE, HUDSON, INKWELL, LOMO,
 * LORD KELVIN, NASHVILLE, RISE, SIERRA, SUTRO, TOASTER, VALENCIA, XPRO II).
 */
public class GPUImageFilterTools {

	/** Red, green and blue gains, saturation (1 = as is, 0 = grey) and a lift added to every channel. */
	private static final float[][] EFFECTS = {
			null,
			{ 1.10f, 0.95f, 1.00f, 0.85f, 0.06f }, // 1977: rosy, faded
			{ 1.05f, 1.05f, 1.10f, 0.90f, 0.04f }, // AMARO: bright, cool
			{ 1.10f, 1.00f, 0.85f, 0.70f, -0.03f }, // BRANNAN: low colour, warm
			{ 1.15f, 1.00f, 0.80f, 0.80f, 0.02f }, // EARLYBIRD: warm
			{ 1.15f, 1.05f, 0.90f, 1.20f, -0.04f }, // HEFE: rich, warm
			{ 0.90f, 1.00f, 1.20f, 0.90f, 0.02f }, // HUDSON: cold
			{ 1.00f, 1.00f, 1.00f, 0.00f, 0.00f }, // INKWELL: black and white
			{ 1.05f, 1.05f, 0.95f, 1.40f, -0.05f }, // LOMO: vivid
			{ 1.25f, 1.05f, 0.75f, 1.10f, 0.00f }, // LORD KELVIN: orange
			{ 1.10f, 0.95f, 1.00f, 0.80f, 0.08f }, // NASHVILLE: pink, light
			{ 1.10f, 1.05f, 0.95f, 0.90f, 0.07f }, // RISE: soft glow
			{ 1.00f, 1.00f, 0.95f, 0.75f, 0.08f }, // SIERRA: faded
			{ 0.95f, 0.85f, 1.00f, 0.80f, -0.06f }, // SUTRO: dark, purple
			{ 1.25f, 0.95f, 0.80f, 1.10f, 0.03f }, // TOASTER: red, orange
			{ 1.10f, 1.00f, 0.90f, 0.90f, 0.05f }, // VALENCIA: warm, faded
			{ 1.00f, 1.10f, 0.85f, 1.30f, -0.04f }, // XPRO II: strong, yellow-green
	};

	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}

	/** Hands the filter of the effect to the listener at once (index 0, or one out of range: the original). */
	public void Applyeffects(int effectIndex, Context context, OnGpuImageFilterChosenListener listener) {
		if (effectIndex <= 0 || effectIndex >= EFFECTS.length) {
			listener.onGpuImageFilterChosenListener(new GPUImageFilter());
		} else {
			listener.onGpuImageFilterChosenListener(new GPUImageColorMatrixFilter(1.0f, matrix(EFFECTS[effectIndex])));
		}
	}

	/** A 4x4 colour matrix from gains and saturation; the alpha column carries the lift. */
	private static float[] matrix(float[] effect) {
		float saturation = effect[3];
		// Luminance weights; saturation mixes each channel with the grey of the pixel.
		float[] luma = { 0.299f, 0.587f, 0.114f };
		float[] m = new float[16];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				m[row * 4 + col] = effect[row] * ((1 - saturation) * luma[col] + (row == col ? saturation : 0));
			}
			m[row * 4 + 3] = effect[4];
		}
		m[15] = 1;
		return m;
	}
}
