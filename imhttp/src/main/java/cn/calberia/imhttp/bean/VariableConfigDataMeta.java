/*
 * Mutable holder that pairs an ImVariableConfig annotation with an argument index. It records
 * which argument carries which ImVariableConfigType.
 */
package cn.calberia.imhttp.bean;

import cn.calberia.imhttp.annotation.ImVariableConfig;

public class VariableConfigDataMeta {
	
	private int argIndex;
	/**
	 * The type() of this annotation gives the ImVariableConfigType for the argument at argIndex.
	 */
	private ImVariableConfig metadata;
	
	public VariableConfigDataMeta(int argIndex, ImVariableConfig metadata) {
		this.argIndex = argIndex;
		this.metadata = metadata;
	}

	public int getArgIndex() {
		return argIndex;
	}

	public void setArgIndex(int argIndex) {
		this.argIndex = argIndex;
	}

	public ImVariableConfig getMetadata() {
		return metadata;
	}

	public void setMetadata(ImVariableConfig metadata) {
		this.metadata = metadata;
	}

	

}
