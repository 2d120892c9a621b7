/*
 * Shows a modal popup with progress entries, at most three at a time, and lets other threads
 * create and update those entries. Trackers live in a concurrent map and closed ones pass through
 * a concurrent queue, while any change to the UI or to the active list is sent to the render
 * thread captured in initialize. Each update closes trackers that are done, refreshes the others,
 * removes queued ones, and rebuilds the layout when something changed. Creating a tracker enables
 * the state, and validate disables it again when nothing is left to show.
 */
package zenratia.client;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;
import com.jme3.math.ColorRGBA;
import com.simsilica.lemur.Axis;
import com.simsilica.lemur.Container;
import com.simsilica.lemur.FillMode;
import com.simsilica.lemur.GuiGlobals;
import com.simsilica.lemur.Insets3f;
import com.simsilica.lemur.Label;
import com.simsilica.lemur.ProgressBar;
import com.simsilica.lemur.RangedValueModel;
import com.simsilica.lemur.component.BorderLayout;
import com.simsilica.lemur.component.SpringGridLayout;
import com.simsilica.lemur.core.VersionedHolder;
import com.simsilica.lemur.core.VersionedReference;
import com.simsilica.lemur.style.ElementId;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Displays a modal popup window showing task progress.
 *
 */
public class ProgressState extends BaseAppState {

    static Logger log = LoggerFactory.getLogger(ProgressState.class);
    
    private Container progressWindow;
    private Container progressContainer;
    private ColorRGBA background = new ColorRGBA(0, 0, 0, 0.5f);
    
    /**
     * Every open tracker by id, including those not currently shown; safe to read from any thread.
     */
    private Map<String,ProgressTracker> trackerIndex = new ConcurrentHashMap<String,ProgressTracker>();    
    /**
     * The trackers on display, newest first; it is only touched on the render thread.
     */
    private LinkedList<ProgressTracker> active = new LinkedList<ProgressTracker>();
    /**
     * Trackers waiting to be removed; close() can be called from any thread, and update() drains
     * this queue.
     */
    private ConcurrentLinkedQueue<ProgressTracker> pendingDone = new ConcurrentLinkedQueue<ProgressTracker>();
        
    /**
     * Set whenever the shown set may differ from the container's children; update() then rebuilds
     * through validate().
     */
    private volatile boolean invalid;
    
    private Thread renderThread;
    
    public ProgressState() {
        // The state starts disabled so no empty popup appears until the first tracker is created.
        setEnabled(false);
    }
    
    public ProgressTracker createTracker( String id, String text ) {
        // Duplicate ids are rejected; use getTracker(id, true) to reuse an existing one.
        if( trackerIndex.containsKey(id) ) {
            throw new IllegalArgumentException( "Tracker already exists for:" + id );
        }    
        final ProgressTracker result = new ProgressTracker(id, text);
        trackerIndex.put(id, result);
        // Showing the tracker and enabling the state both touch the UI, so they run on the render
        // thread, right away if called from it.
        runOnRender( new Runnable() {
                         @Override
                         public void run() {
                             markActive(result);                             
                             setEnabled(true);
                        }
                    });
        return result;        
    }
    
    public ProgressTracker getTracker( String id, boolean create ) {
        ProgressTracker result = trackerIndex.get(id);
        if( result == null && create ) {
            // An auto-created tracker starts with empty text, which is not null and so does not
            // count as done.
            result = createTracker( id, "" );
        }
        return result;
    }
    
    public ProgressTracker getTracker( String id ) {
        return getTracker(id, false);
    }
    
    public void closeTracker( String id ) {
        ProgressTracker tracker = getTracker(id);
        // Unknown or already removed ids are ignored.
        if( tracker == null ) {
            return;
        }
        tracker.close();
    }
    
    public boolean isRenderThread() {
        return Thread.currentThread() == renderThread;
    }
    
    protected void runOnRender( Runnable r ) {
        // Before initialize, renderThread is null, so every call is enqueued rather than run.
        if( isRenderThread() ) {
            r.run();
        } else {
            getApplication().enqueue(r);
        }
    }
    
    @Override
    protected void initialize( Application app ) {
        renderThread = Thread.currentThread();
        
        progressWindow = new Container( new BorderLayout() );
        progressWindow.setLocalScale( 1.5f );   

        progressContainer = new Container( new SpringGridLayout( Axis.Y, Axis.X,
                                                                 FillMode.Last, FillMode.Even ) ,    
                                       new ElementId("progress.container"));
        progressWindow.addChild( progressContainer );
    }

    @Override
    protected void cleanup( Application app ) {
    }

    @Override
    protected void onEnable() {
        getState(GuiState.class).center(progressWindow);
        GuiGlobals.getInstance().getPopupState().showModalPopup(progressWindow, background);
    }

    @Override
    protected void onDisable() {
        GuiGlobals.getInstance().getPopupState().closePopup(progressWindow);
    }

    @Override    
    public void update( float tpf ) {
        if( !trackerIndex.isEmpty() ) {
            // A tracker found done is only queued here; it leaves the index a few lines later in
            // the same pass.
            for( ProgressTracker tracker : trackerIndex.values() ) {
                if( tracker.isDone() ) {
                    tracker.close();
                } else {
                    // A tracker whose text or value changed moves to the front of the display and
                    // can push the oldest one off.
                    if( tracker.update() ) {
                        markActive(tracker);
                    }
                }
           }
        }
        
        if( !pendingDone.isEmpty() ) {
            ProgressTracker tracker = null;
            // A tracker closed twice is queued twice; the second removal finds nothing left in the
            // list or map.
            while( (tracker = pendingDone.poll()) != null ) {
                remove(tracker);
            }
        }
        
        if( invalid ) {
            validate();
        }
    }
    
    protected void validate() {
        // The container is rebuilt from scratch, so the order shown always follows the active
        // list.
        progressContainer.clearChildren();
        if( active.isEmpty() ) {
            // Trackers that dropped off the display come back once the shown ones are gone.
            trackerIndex.values().forEach(this::markActive);
        }
        if( active.isEmpty() ) {
            setEnabled(false);
            return;
        }
        for( ProgressTracker tracker : active ) {
            progressContainer.addChild( tracker.label );
            if( tracker.value != null ) {
                // The bar appears only after a value model has been set; text-only trackers show
                // just a label.
                progressContainer.addChild( tracker.progress );
            }
        }
        // The window's size may have changed, so it is centered again.
        getState(GuiState.class).center(progressWindow);
    }    

    protected void remove( ProgressTracker tracker ) {
        active.remove(tracker);
        trackerIndex.remove(tracker.id);
        // The layout refresh happens on the next update, not right away.
        invalid = true;
    }

    protected void markDone( ProgressTracker tracker ) {
        pendingDone.add(tracker); 
    }
    
    protected void markActive( ProgressTracker tracker ) {
        // Removing first keeps a tracker from being listed twice when it is marked again.
        active.remove(tracker);
        
        // Make sure it hasn't been removed already
        if( !trackerIndex.containsKey(tracker.id) ) {
            // This guards against a runnable enqueued before the tracker was removed bringing it
            // back.
            return;
        }
        active.addFirst(tracker);
        
        // Keep at most three trackers so that we don't
        // totally block the view.
        if( active.size() > 3 ) {
            // For example, with C, B and A shown, marking D gives D, C, B and drops A, which stays
            // in the index and can return later.
            active.removeLast();
        }
        invalid = true;
    }


    public class ProgressTracker {
 
        private String id;
        /**
         * Text changes are recorded with a version, so update() sees each change once through
         * textRef.
         */
        private VersionedHolder<String> text;
        private RangedValueModel value;
 
        private VersionedReference<String> textRef;
        private VersionedReference<Double> valueRef;
 
        private Label label;        
        private ProgressBar progress;
        
        public ProgressTracker( String id, String text ) {
            this.id = id;
            this.text = new VersionedHolder<String>(text);
            this.textRef = this.text.createReference();
        
            // Create our UI elements
            label = new Label( text, new ElementId("progress.label") );
            label.setFontSize(24);
            label.setInsets( new Insets3f( 5, 15, 5, 15 ) );
            progress = new ProgressBar();
        }
        
        public boolean update() {

            boolean changed = false;
            if( textRef.update() ) {
                // The label is only changed here, on the render thread, even when setText was
                // called from another thread.
                label.setText( textRef.get() );
                changed = true;
            }
                  
            if( valueRef != null && valueRef.update() ) {
                // Don't actually have to do anything here
                changed = true; 
            }
            return changed;
        }

        public void setText( final String text ) {
            runOnRender(new Runnable() {
                            @Override
                            public void run() {
                                // Setting null text makes isDone() true, so the tracker closes on
                                // the next update.
                                ProgressTracker.this.text.updateObject(text);
                            }
                        });
        }
            
        public String getText() {
            return text.getObject();
        }
            
        public void setValue( final RangedValueModel value ) {
            if( this.value == value ) {
                return;
            }

            // The field is set at once on the caller's thread, while the bar and the display order
            // change later on the render thread.
            this.value = value;

            runOnRender(new Runnable() {
                            @Override
                            public void run() {
                                progress.setModel(value);
                                markActive(ProgressTracker.this);
                            }
                        });
        }
            
        public RangedValueModel getValue() {
            return value;
        }

        public boolean isDone() {
            if( text.getObject() == null ) {
                return true;
            }
            // For example, a model at 100 of a 0 to 100 range gives a percent of 1.0 and counts as
            // done.
            return value != null && value.getPercent() >= 1.0;
        }

        public void close() {            
            // Removal is deferred to the next update on the render thread.
            markDone( this );
        }
    }
}
