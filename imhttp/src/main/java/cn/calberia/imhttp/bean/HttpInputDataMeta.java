/*
 * Mutable holder that pairs an ImHttpInputData annotation with an argument index. It has the same
 * shape as the header, SOAP and variable-config holders.
 */
package cn.calberia.imhttp.bean;

import cn.calberia.imhttp.annotation.ImHttpInputData;

public class HttpInputDataMeta {
	
	private int argIndex;
	/**
	 * May be null, because neither the constructor nor the setter checks it.
	 */
	private ImHttpInputData metadata;
	
	public HttpInputDataMeta(int argIndex, ImHttpInputData metadata) {
		this.argIndex = argIndex;
		this.metadata = metadata;
	}

	public int getArgIndex() {
		return argIndex;
	}

	public void setArgIndex(int argIndex) {
		this.argIndex = argIndex;
	}

	public ImHttpInputData getMetadata() {
		return metadata;
	}

	public void setMetadata(ImHttpInputData metadata) {
		this.metadata = metadata;
	}

	

}
