/*
 * Implements MaintainBuilder by reading string-array resources. Kinds "A" and "D" each map tables
 * 1 to 4 to a title array and a content array. Any other kind yields null, so
 * DirectorMaintainBuilder skips that table. The private getters fetch from the Context's resources
 * on every call, with no caching.
 */
package com.sybenia.entity;

import android.content.Context;

import com.pelvitra.app.R;

public class MaintainXmlBuilder implements MaintainBuilder {

	/**
	 * Used to reach getResources(), and every getter depends on it.
	 */
	private Context context;

	public MaintainXmlBuilder(Context context) {
		this.context = context;
	}

	/**
	 * DirectorMaintainBuilder indexes the title and content arrays of one table together, using
	 * 1-based IDs. maintain_title_a1 and maintain_content_a1 therefore need matching order, and at
	 * least as many entries as the largest ID used.
	 */
	private String[] getA1Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_a1);
	}

	private String[] getA1Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_a1);
	}

	private String[] getA2Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_a2);
	}

	private String[] getA2Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_a2);
	}

	private String[] getA3Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_a3);
	}

	private String[] getA3Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_a3);
	}

	private String[] getA4Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_a4);
	}

	private String[] getA4Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_a4);
	}

	/**
	 * The D getters mirror the A getters, using the d1 to d4 resource arrays.
	 */
	private String[] getD1Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_d1);
	}

	private String[] getD1Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_d1);
	}

	private String[] getD2Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_d2);
	}

	private String[] getD2Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_d2);
	}

	private String[] getD3Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_d3);
	}

	private String[] getD3Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_d3);
	}

	private String[] getD4Title() {
		return context.getResources()
				.getStringArray(R.array.maintain_title_d4);
	}

	private String[] getD4Content() {
		return context.getResources().getStringArray(
				R.array.maintain_content_d4);
	}

	/**
	 * Compares with the literal first, so a null kind returns null instead of throwing. Example:
	 * "A" gives maintain_title_a1, "D" gives maintain_title_d1, and "B" gives null.
	 */
	@Override
	public String[] getT1Title(String kind) {
		if ("A".equals(kind))
			return getA1Title();
		else if ("D".equals(kind))
			return getD1Title();
		else
			return null;
	}

	/**
	 * Same dispatch as getT1Title; the methods for tables 2 to 4 repeat it with their own resource
	 * arrays.
	 */
	@Override
	public String[] getT1Content(String kind) {
		if ("A".equals(kind))
			return getA1Content();
		else if ("D".equals(kind))
			return getD1Content();
		else
			return null;
	}

	@Override
	public String[] getT2Title(String kind) {
		if ("A".equals(kind))
			return getA2Title();
		else if ("D".equals(kind))
			return getD2Title();
		else
			return null;
	}

	@Override
	public String[] getT2Content(String kind) {
		if ("A".equals(kind))
			return getA2Content();
		else if ("D".equals(kind))
			return getD2Content();
		else
			return null;
	}

	@Override
	public String[] getT3Title(String kind) {
		if ("A".equals(kind))
			return getA3Title();
		else if ("D".equals(kind))
			return getD3Title();
		else
			return null;
	}

	@Override
	public String[] getT3Content(String kind) {
		if ("A".equals(kind))
			return getA3Content();
		else if ("D".equals(kind))
			return getD3Content();
		else
			return null;
	}

	@Override
	public String[] getT4Title(String kind) {
		if ("A".equals(kind))
			return getA4Title();
		else if ("D".equals(kind))
			return getD4Title();
		else
			return null;
	}

	/**
	 * Kind matching is case-sensitive, so "a" returns null.
	 */
	@Override
	public String[] getT4Content(String kind) {
		if ("A".equals(kind))
			return getA4Content();
		else if ("D".equals(kind))
			return getD4Content();
		else
			return null;
	}
}
