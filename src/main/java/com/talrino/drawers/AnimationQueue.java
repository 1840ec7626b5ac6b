/*
 * Drives BaseDrawer animators for a ViewDrawer held weakly under key 0, with the animators under
 * key 1. Each step calls the drawer's process with code 1; a positive result becomes a delayed
 * registry message coded with the drawer id, and onMessage runs the next step when it arrives.
 * Flags 16384 and 65536 mark a pause and an automatic pause, and isRunning also needs flag 32768.
 * After steps run, notifyOwner repaints the owner.
 */
package com.talrino.drawers;

import android.graphics.Rect;
import android.view.View;

import com.talrino.util.DebugLog;
import com.talrino.util.FlagMap;
import com.talrino.util.MessageListener;
import com.talrino.util.NaturalSortedMap;
import com.talrino.util.Pair;
import com.talrino.util.TextBuilder;

import java.lang.ref.WeakReference;

// Flags: 16384 - paused, 32768 - automatic animation enabled, 65536 - paused automatically
public final class AnimationQueue extends FlagMap implements MessageListener
{
	public long lastUpdate;

	/**
	 * The owner is held weakly so the queue does not keep it alive; getOwner yields null once it
	 * is collected.
	 */
	public AnimationQueue(ViewDrawer owner)
	{
		super(new NaturalSortedMap());
		putValue(Byte.valueOf((byte)0),new WeakReference<ViewDrawer>(owner));
		putValue(Byte.valueOf((byte)1),new FlagMap(new NaturalSortedMap()));
	}
	
	public final FlagMap getAnimators()
	{
		return (FlagMap) getOr(Byte.valueOf((byte)1), null);
	}
	
	/**
	 * Runs the key-1 animator as a start; false when it is absent, when the queue is paused
	 * (runAnimator gives -1) or when it returns no positive delay.
	 */
	public final boolean startNext()
	{
		BaseDrawer drawer = (BaseDrawer) getAnimators().getAs(Integer.valueOf(1), BaseDrawer.class);
		return drawer==null?false: runAnimator(drawer, true)>0;
	}
	
	private int runAnimator(BaseDrawer drawer,boolean start) 
	{
		int next;	
			if(isFlagSet(16384))
			{
				next=-1;
			}
				else
				{
					next = invokeAnimator(drawer, start);
					notifyOwner();
					
				}
		return next;
	}
	
	private  ViewDrawer getOwner()
	{
		return (ViewDrawer) getWeak(Byte.valueOf((byte)0));
	}
	
	public final boolean isRunning()
	{
		ViewDrawer owner=getOwner();
		// An empty queue or a collected owner is never running.
		return isFlagSet(32768)&&owner!=null&&owner.getView()!=null&&getAnimators().size()>0;
	}
	
	
	/**
	 * Without an id the key is one past the count, e.g. three animators give key 4; the drawer's
	 * own key 2 records the key used.
	 */
	public final BaseDrawer addAnimator(BaseDrawer drawer)
	{
		Integer anim=drawer.getId();
		int key;
		if(anim==null)
		{
			key=getAnimators().size()+1;
			
		}
		else
		{
			key=anim;
		}
		drawer.getFlags().setBits(0);
		getAnimators().putValue(Integer.valueOf(key), drawer);
		drawer.putValue(Byte.valueOf((byte)2), Integer.valueOf(key));
		return drawer;

	}
	
	
	final void setTargetView(View view, boolean clear) {
		ViewDrawer owner=getOwner();
		if(isRunning())
		{
			if(clear)
			{
			cancelAll();
			}
		}
		setFlagValue(32768, view!=null);
		if(owner.isViewReady()&&!isFlagSet(16384))
		{
			DebugLog.logCaller(owner, TextBuilder.ofText("setAutoAnimation: set to ").appendText(String.valueOf(isFlagSet(32768))).build());
			checkAnimations();

		}
		else
		{
			DebugLog.log(owner, "setAutoAnimation:not started, pause="+String.valueOf(isFlagSet(16384)));
			// Not ready or paused: queued step messages are dropped so none fire later.
			registry.cancelAll(this);
		}


	}



	public final boolean restartAll()
	{
		boolean all=false;
		ViewDrawer owner=getOwner();
		if(owner.isViewReady())
		{
			// Both pause flags are cleared first so checkAnimations is not blocked by a leftover
			// pause.
			addFlags(false,16384,65536);
			DebugLog.logCaller(owner, "restartAllAnimations");
			cancelAll();
			checkAnimations();
			all=true;

		}
		return all;

	}
	public final void cancelAll()
	{
		registry.cancelAll(this);
		// Animators get stop code 2 only while running; queued messages are cancelled regardless.
		if(isRunning())
		{
			for(Pair p:(Iterable<Pair>)getAnimators() )
			{
				((BaseDrawer)p.key).process((byte)2,this,false);
			
			}
		}

	}
	private void checkAnimations()
	{

		if(isRunning()&&!isFlagSet(16384))
		{
		long now=System.currentTimeMillis();

		for(Pair f:(Iterable<Pair>)getAnimators() )
		{
			if(DebugLog.reportTracked(f.key, "checkAnimation"))
			{
				DebugLog.log("Test");
			}
			invokeAnimator((BaseDrawer)f.key, false);
		}
		notifyOwner();
		}
	}
	
	@Override
	public final String toString()
	{
		return super.toString();
	}
	
	
	private int invokeAnimator(BaseDrawer drawer,boolean start)
	{
		int result = drawer.process((byte)1, this, start);

		// -2: the animation is finished, otherwise a positive value is the delay to the next step
		if(result==-2)
		{
			getOwner();
			ViewDrawer.empty();
		}
		else
		{
		// Zero or other negative results schedule nothing, leaving that animator idle until called
		// again.
		if(result>0)
		{
			registry.sendDelayed(drawer.getId().intValue(), this, result);
		}
		}
		return result;
	}	
	final void notifyOwner()
	{
		if(getAnimators().size()==0)
		{
			return;
		}
		ViewDrawer vd = getOwner();
		if(vd.getChildren().size()==0)
		{
			return;
		}
		// No invalidate mid-draw; flag 8192 marks the repaint as owed instead.
		if(vd.isDrawing())
		{
			getFlags().setFlag(8192, true);
		}
		else
		{
			vd.invalidate(false);
		}
		
	}
	
	
	public final boolean resume(boolean auto)
	{
		ViewDrawer d=getOwner();
		boolean resumed=false;
		if(isRunning()&&d.isViewReady())
		{
			// A manual resume runs even when unpaused, an automatic one only when paused; the
			// automatic path posts -4, whose handler calls resume(false) to run checkAnimations
			// after the delay of 100.
			if(!auto||isFlagSet(16384))
			{
				addFlags(false,16384,65536);

				if(auto)
				{
					registry.sendDelayed(-4,this, 100L);
					resumed=true;
					
				}
				else
				{
				DebugLog.log(getOwner(), "resumeAnimations");

				checkAnimations();
				resumed=true;

			}
		}
		}
		
		return resumed;

	}

	/** The repaint deferred by flag 8192, run once the draw is over. */
	final void onViewContentChanged()
	{
		// Even with zero delay, notifyOwner moves out of the current call and runs later through
		// onMessage.
		registry.sendDelayed(-3, this, 0L);
	}

	public final void pause()
	{

		DebugLog.log(getOwner(), "pauseAllAnimations, auto="+String.valueOf(isFlagSet(65536)));
		enableFlag(16384);

		cancelAll();
	}
	
	@Override
	public final void onMessage(int what) 
	{


		// Codes 0, -3 and -4 are internal; any other code is looked up as an animator key.
		if (what==0)
		{
			checkAnimations();
			return;

		}
		if (what==-3)
		{
			notifyOwner();
			return;
		}

		if(what==-4)
		{
			resume(false);
			return;
		}

		BaseDrawer drawer =(BaseDrawer) getAnimators().getOr(what, null);

			if(drawer!=null)
			{
				// A step arriving while the view is not ready becomes an automatic pause, which
				// applyBounds later lifts.
				if(!getOwner().isViewReady())
				{
					enableFlag(65536);
					pause();
				}
				else if(isRunning())
				{
				runAnimator(drawer, false);
				}
			}
		
	}



	public final void applyBounds(Rect bounds)
	{
		for(Pair q:(Iterable<Pair>)getAnimators())
		{
			((BaseDrawer)q.key).draw(bounds,this);
		}
		if(isFlagSet(65536))
		{
		resume(true);
		}
	}

	@Override
	public final String getTypeName() {
		return "O_";
	}
	
}
