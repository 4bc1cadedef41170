/*
 * Java front for a native voice-quality engine. The constructor calls ProcessInit with the eleven
 * settings from ConfigManager.params and keeps the returned handle. The public ProcessFrame and
 * FarendProcess methods prepend that handle to their native calls. destroy passes it to
 * ProcessDestory.
 */
package com.mw.audio.media.javaimpl;

import com.mw.audio.api.impl.ConfigManager;

import java.nio.ShortBuffer;

public class VqeWrapper {
	private native int FarendProcess(long self, ShortBuffer farend, int nFrame);
	private native long ProcessInit(int nAecMode, int nAecFixedDelay, int nAecNlp, int nFarVad, int nFarAgc, int nFarNs, int nFarAdj, int nRefOverflowAdj, int nNeNs, int nNeAdj, int nNeVad);
	private native int ProcessFrame(long self, ShortBuffer nearin, ShortBuffer farend, ShortBuffer nearout, int nFrame);
	private native int ProcessDestory(long self);
	
	/**
	 * Native handle from ProcessInit; it is zero until the constructor runs and is passed to every
	 * native call.
	 */
	public long handle = 0;
	
	public VqeWrapper(){
		Prams p = ConfigManager.params;
        handle = ProcessInit(p.nAecMode, p.nAecFixedDelay, p.nAecNlp, p.nFarVad, p.nFarAgc, p.nFarNs, p.nFarAdj, p.nRefOvrfAdj, p.nNeNs, p.nNeAdj,	p.nNeVad);
	}
	public void destroy(){
		ProcessDestory(handle);
	}
	/**
	 * nearIn is mic input, farEnd far-end reference, nearOut output; all must be direct buffers of
	 * samples length.
	 */
	public int ProcessFrame(ShortBuffer nearIn, ShortBuffer farEnd, ShortBuffer nearOut, int samples){
		return ProcessFrame(handle, nearIn, farEnd, nearOut, samples);
	}
	/**
	 * Processes the far-end frame in place in farEnd.
	 */
	public int FarendProcess(ShortBuffer farEnd, int samples){
		// The sink calls this with period samples, matching the capacity of its direct buffer.
		return FarendProcess(handle, farEnd, samples);
	}

	/**
	 * Plain holder of eleven ints, passed to ProcessInit in declared order; nRefOvrfAdj is passed
	 * as nRefOverflowAdj.
	 */
	public static class Prams{
        public int nAecMode;
        public int nAecFixedDelay;
        public int nAecNlp;
        public int nFarVad;
        public int nFarAgc;
        public int nFarNs;
        public int nFarAdj;
        public int nRefOvrfAdj;
        public int nNeNs;
        public int nNeAdj;
        public int	nNeVad;
	}
}
