/*
 * Mutable holder that pairs an ImHttpHeader annotation with an argument index. The constructor
 * sets both, and the setters can replace either.
 */
package cn.calberia.imhttp.bean;

import cn.calberia.imhttp.annotation.ImHttpHeader;

public class HttpHeaderDataMeta {

	/**
	 * Stored as given with no range check, so negative values are accepted.
	 */
	private int argIndex;
	private ImHttpHeader metadata;

	public HttpHeaderDataMeta(int argIndex, ImHttpHeader metadata) {
		this.argIndex = argIndex;
		this.metadata = metadata;
	}
	
	public int getArgIndex() {
		return argIndex;
	}
	public void setArgIndex(int argIndex) {
		this.argIndex = argIndex;
	}
	public ImHttpHeader getMetadata() {
		return metadata;
	}
	public void setMetadata(ImHttpHeader metadata) {
		this.metadata = metadata;
	}
	
	
}
