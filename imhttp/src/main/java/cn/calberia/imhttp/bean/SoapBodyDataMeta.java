/*
 * Mutable holder that pairs an ImWsInputData annotation with an argument index. Both are set in
 * the constructor and exposed through getters and setters.
 */
package cn.calberia.imhttp.bean;

import cn.calberia.imhttp.annotation.ImWsInputData;

public class SoapBodyDataMeta {

	/**
	 * Not checked against any parameter count; the value is kept exactly as passed.
	 */
	private int argIndex;
	private ImWsInputData metadata;
	
	public SoapBodyDataMeta(int argIndex, ImWsInputData metadata) {
		this.argIndex = argIndex;
		this.metadata = metadata;
	}

	public int getArgIndex() {
		return argIndex;
	}

	public void setArgIndex(int argIndex) {
		this.argIndex = argIndex;
	}

	public ImWsInputData getMetadata() {
		return metadata;
	}

	public void setMetadata(ImWsInputData metadata) {
		this.metadata = metadata;
	}
	
	
}
