/*
 * Plain bean with a Long id and a String idstr, both null until set.
 */
package com.tortavo.cache;

/**
 * <p>CacheUtil 示例中缓存的对象
 */
public class test {

	private Long id;

	private String idstr;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}
}
