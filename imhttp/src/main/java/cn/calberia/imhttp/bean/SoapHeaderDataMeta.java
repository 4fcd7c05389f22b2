/*
 * Mutable holder that pairs an ImSoapHeader annotation with an argument index. Nothing is checked
 * on the way in, so the getters return whatever was last set.
 */
package cn.calberia.imhttp.bean;

import cn.calberia.imhttp.annotation.ImSoapHeader;

public class SoapHeaderDataMeta {

	private int argIndex;
	private ImSoapHeader metadata;
	
	public SoapHeaderDataMeta(int argIndex, ImSoapHeader metadata) {
		this.argIndex = argIndex;
		this.metadata = metadata;
	}

	public int getArgIndex() {
		return argIndex;
	}

	public void setArgIndex(int argIndex) {
		this.argIndex = argIndex;
	}

	public ImSoapHeader getMetadata() {
		return metadata;
	}

	public void setMetadata(ImSoapHeader metadata) {
		this.metadata = metadata;
	}
	
	
}
