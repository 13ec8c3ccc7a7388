/*
 * Serializable value object for one grade row, where every field is a String except level.
 * GradesAdapter reads gradeName, grade, gradeTotal and level, while GradesModel keeps lists of
 * these in the map it saves.
 */
package com.melralor.au.torrens.grades.model;

import java.io.Serializable;

public class GradesVO implements Serializable, Cloneable {

	/**
	 * The fixed id lets stored objects still load after fields are added, but changing a field's
	 * type or this id breaks reading them.
	 */
	private static final long serialVersionUID = -3347866923309676310L;
	/**
	 * All values are held as text, and nothing here parses or checks them.
	 */
	private String componente, calificacion, porcentaje;
	private String gradeName;
	private String grade;
	private String gradeTotal;
	private String courseId;
	private String gradeColor;

	private String weight;
	private String gradeScore;
	private String gradeType;
	private String componentName;
	private String componentDesc;
	private String gradeScale;
	private String gradeAverage;

	private String gradeGroup;
	private String gradeIsRemoved;
	private String gradeGroupAverage;
	private String gradeGroupValue;

	// extra data
	private int level;
	private String cellId;

	// getters and setters

	public String getGradeTotal() {
		// The adapter shows this value after a "/" prefix.
		return gradeTotal;
	}

	public void setGradeTotal(String gradeTotal) {
		this.gradeTotal = gradeTotal;
	}

	public String getPorcentaje() {
		return porcentaje;
	}

	public void setPorcentaje(String porcentaje) {
		this.porcentaje = porcentaje;
	}

	public String getCalificacion() {
		return calificacion;
	}

	public void setCalificacion(String calificacion) {
		this.calificacion = calificacion;
	}

	public String getComponente() {
		return componente;
	}

	public void setComponente(String componente) {
		this.componente = componente;
	}

	public String getGrade() {
		// The adapter shows this value unchanged in its grade text view.
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getGradeColor() {
		return gradeColor;
	}

	public void setGradeColor(String gradeColor) {
		this.gradeColor = gradeColor;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	/**
	 * The adapter uses this as its view type, so it must be 0 or 1.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Code can call this through the method-name strings in GradesConstants, so renaming this
	 * getter breaks those lookups without a compile error.
	 */
	public String getGradeGroup() {
		return gradeGroup;
	}

	public void setGradeGroup(String gradeGroup) {
		this.gradeGroup = gradeGroup;
	}

	public String getGradeGroupValue() {
		return gradeGroupValue;
	}

	public void setGradeGroupValue(String gradeGroupValue) {
		this.gradeGroupValue = gradeGroupValue;
	}

	public String getGradeGroupAverage() {
		return gradeGroupAverage;
	}

	public void setGradeGroupAverage(String gradeGroupAverage) {
		this.gradeGroupAverage = gradeGroupAverage;
	}

	public String getGradeIsRemoved() {
		return gradeIsRemoved;
	}

	public void setGradeIsRemoved(String gradeIsRemoved) {
		this.gradeIsRemoved = gradeIsRemoved;
	}

	public String getGradeAverage() {
		return gradeAverage;
	}

	public void setGradeAverage(String gradeAverage) {
		this.gradeAverage = gradeAverage;
	}

	/**
	 * Object.clone makes a shallow copy, and because every field is a String or int, the copy
	 * shares no mutable state. Being protected, it can be called only from this package or from
	 * subclasses.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getGradeScale() {
		return gradeScale;
	}

	public void setGradeScale(String gradeScale) {
		this.gradeScale = gradeScale;
	}

	public String getComponentDesc() {
		return componentDesc;
	}

	public void setComponentDesc(String componentDesc) {
		this.componentDesc = componentDesc;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getGradeType() {
		return gradeType;
	}

	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}

	public String getGradeScore() {
		return gradeScore;
	}

	public void setGradeScore(String gradeScore) {
		this.gradeScore = gradeScore;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	private String compId;

	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getSubcompId() {
		return subcompId;
	}

	public void setSubcompId(String subcompId) {
		this.subcompId = subcompId;
	}

	public String getBackGroundColor() {
		return backGroundColor;
	}

	public void setBackGroundColor(String backGroundColor) {
		this.backGroundColor = backGroundColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * These fields are declared after their accessors, which Java allows, and they serialize like
	 * the fields above.
	 */
	private String subcompId;
	private String backGroundColor;
	private String textColor;

}
