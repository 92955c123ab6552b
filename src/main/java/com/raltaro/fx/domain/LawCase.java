/*
 * Data holder for one case record. Two instances are equal when their lawCaseId matches, with id
 * and every other field ignored. The settled-date and time getters return only the text before the
 * first space of the stored value, while the setters store the value whole.
 */
package com.raltaro.fx.domain;

/*!
 *  案例！
 */

public class LawCase {
	
	private int id;
	
	private int lawCaseId;
	
	private String title;
	
	private String intro;
	
	private int causeId;
	
	private String caseSize;
	
	private String judge;
	
	private int documentCategoryId;
	
	private String settledDate;
	
	private String court;
	
	private int count;
	
	private String time;
	
	private String trialProcedure;
	
	private int specialtyId;
	
	/**
	 * Because instanceof is used, an instance of a subclass with the same lawCaseId also counts as
	 * equal.
	 */
	public boolean equals(Object o){
		
		boolean b=false;
		
		//如果lawCaseId相同的话，则认为是同一个案例
		if(o!=null && o instanceof LawCase && getLawCaseId() == ((LawCase)o).getLawCaseId()){	
			b = true;
		}		
		return b;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLawCaseId() {
		return lawCaseId;
	}

	public void setLawCaseId(int lawCaseId) {
		this.lawCaseId = lawCaseId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getCauseId() {
		return causeId;
	}

	public void setCauseId(int causeId) {
		this.causeId = causeId;
	}

	public String getCaseSize() {
		return caseSize;
	}

	public void setCaseSize(String caseSize) {
		this.caseSize = caseSize;
	}

	public String getJudge() {
		return judge;
	}

	public void setJudge(String judge) {
		this.judge = judge;
	}

	public int getDocumentCategoryId() {
		return documentCategoryId;
	}

	public void setDocumentCategoryId(int documentCategoryId) {
		this.documentCategoryId = documentCategoryId;
	}

	/**
	 * The value is cut at the first space: a stored "a b" returns "a", a value with no space comes
	 * back whole, an empty string gives "", a value starting with a space gives "", and null stays
	 * null.
	 */
	public String getSettledDate() {
		if(settledDate!=null){
			return settledDate.split(" ")[0];
		}else{			
			return settledDate;
		}
	}

	public void setSettledDate(String settledDate) {
		this.settledDate = settledDate;
	}

	public String getCourt() {
		return court;
	}

	public void setCourt(String court) {
		this.court = court;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Same cut as getSettledDate: the full value stays in the field and is shortened only when
	 * read.
	 */
	public String getTime() {
		if(time!=null){
			return time.split(" ")[0];
		}else{
			return time;
		}
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTrialProcedure() {
		return trialProcedure;
	}

	public void setTrialProcedure(String trialProcedure) {
		this.trialProcedure = trialProcedure;
	}

	public int getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(int specialtyId) {
		this.specialtyId = specialtyId;
	}
}
