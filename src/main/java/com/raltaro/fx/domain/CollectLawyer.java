/*
 * A lawyer entry with extra fields for its collect record: the collect id, a lawyer id, the
 * lawyer's member id and a type string.
 */
package com.raltaro.fx.domain;

public class CollectLawyer extends Lawyer {

	private int collectId;
	
	private int lawyerId;
	
	private int lawyerMemberId;
	
	private String type;
	
	/**
	 * Equality rests on collectId alone: two entries with the same collectId are equal whatever
	 * their other fields, including everything inherited from Lawyer.
	 */
	public boolean equals(Object o) {
		boolean b=false;
		
		if(o!=null && o instanceof CollectLawyer){
			CollectLawyer cl = (CollectLawyer)o;
			
			if(getCollectId() == cl.getCollectId()){
				b=true;
			}
		}
		
		return b;
	}
	
	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(int lawyerId) {
		this.lawyerId = lawyerId;
	}

	public int getLawyerMemberId() {
		return lawyerMemberId;
	}

	public void setLawyerMemberId(int lawyerMemberId) {
		this.lawyerMemberId = lawyerMemberId;
	}

}
