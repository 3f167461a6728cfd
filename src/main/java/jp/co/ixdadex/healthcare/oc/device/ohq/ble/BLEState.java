package jp.co.ixdadex.healthcare.oc.device.ohq.ble;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.oc.device.utility.DebugLog;

/**
 * <pre>
 * BLE state
 * 
 * </pre>
 *
 */
public abstract class BLEState {
  // ------------------------------------------------------------------
  // Private constants
  // ------------------------------------------------------------------
  /** A tag of a debug print*/
  private static final String TAG = BLEDriver.class.getSimpleName();
  
  // ------------------------------------------------------------------
  // Fields
  // ------------------------------------------------------------------
  
  /**
   * orthogonal state
   */
  private OrthogonalState[] mOrthogonalStates = null;

  /**
   * BLE state ID
   */
  private final int mStateID;
  
  /**
   * One orthogonal region: it holds child states and keeps at most one of them focused. It also
   * remembers the previously focused one.
   */
  private static class OrthogonalState
  {
    // --------------------------------------------------------------
	  // Fields
	// --------------------------------------------------------------			
    private BLEState mPrevFocusedState = null;
	private BLEState mFocusedState = null;
	private ArrayList<BLEState> mStates = new ArrayList<BLEState>();
	
	// --------------------------------------------------------------
	// Private Methods
	// --------------------------------------------------------------
	
	/**
	 * Added status
	 * @param state
	 */
    private void addState(BLEState state) {
		mStates.add(state);
	}
    
    /**
     * Change status
     * @param stateID status ID
     * @param action  Action to change the status(can be null)
     * 
     * @return success or fail
     */
    private boolean changeState(int stateID, ChangeStateAction action) {
		// Each child is asked whether its subtree contains the target. The first child that does
		// takes the transition.
		for( BLEState subState : mStates ) {
			BLEState state = subState.getState(stateID);
			
			if( state != null ) {
    			// The target lies inside the child that is already focused, so the change is
    			// delegated without exiting or re-entering that child.
    			if( state != mFocusedState && subState == mFocusedState ) {
    				mPrevFocusedState = mFocusedState;
    				return mFocusedState.changeState(stateID, action);
    			}
    			else
    			{
    				// Switching to another child runs in this order: exit the old subtree, run the
    				// action, enter the new child, then descend. The descent passes a null action,
    				// so the action runs once, at the outermost switch.
    				mPrevFocusedState = mFocusedState;
    				mFocusedState = subState;
    				
    				// exit the previously focused state
    				if( mPrevFocusedState != null )
    		    		mPrevFocusedState.exitAction();
    				
    				if(action != null) {
						BLEState prevState = mPrevFocusedState;
						DebugLog.i(TAG,
								"changeState action ["
									+ (prevState == null ? "none" : prevState.debugString() ) + "]"
									+ " => [" + mFocusedState.debugString() + "]" );
						DebugLog.logInternalInterface(
								3,
								"changeState action ["
									+ (prevState == null ? "none" : prevState.debugString() ) + "]"
									+ " => [" + mFocusedState.debugString() + "]" );

						// action
						action.action();
    				}
    				
    				if( mFocusedState != null )
    					mFocusedState.entryAction();
    				
    				// change state.
    				return mFocusedState.changeState(stateID, null);
    			}
			}
		}
		
		// False when no child of this region holds the target ID.
		return false;
	}

    /**
     * Change status
     * 
     * <p>
     * Method for test
     * </p>
     * 
     * @param stateID destination status ID
     *
     * @return success or fail
     */
    private boolean changeStateForDebug( int stateID)
    {
      // Test variant: focus moves exactly as in changeState, but no exit, entry or action runs.
      for( BLEState subState : mStates ) {
        BLEState state = subState.getState(stateID);
        
        if( state != null ) {
          if( state != mFocusedState && subState == mFocusedState ) {
            mPrevFocusedState = mFocusedState;
            return mFocusedState.changeStateForDebug(stateID);
          } else {
            mPrevFocusedState = mFocusedState;
            mFocusedState = subState;
            
            // change state.
            return mFocusedState.changeStateForDebug(stateID);
          }
        }
      }
      
      return false;
    }
    
    /**
     * for debug
     */
    private String debugString() {
    	// An empty string means no children, and "0" means children exist but none is focused.
    	if( mStates.size() == 0 )
    	{
    		return "";
    	}
    	else if( mFocusedState == null )
    	{
    		return "0";
    	}
    	else
    	{
    		return "[ " + mFocusedState.debugString() + "]";
    	}
    }
    
    /**
     * Called when the status transition is carried out.
     */
    private void entryAction() {
		if( mFocusedState != null )
			mFocusedState.entryAction();
	}

	/**
     * Called when the status transition.
     */
	private void exitAction() {
		// Exiting clears the focus, so a later entryAction on this region enters nothing until
		// changeState picks a child. The previous focus is kept for isPrevFocused.
		mPrevFocusedState = mFocusedState;
		
		BLEState state = mFocusedState;
		mFocusedState = null;

		if( state != null )
			state.exitAction();
	}
	
	/**
	 * Get concerned status.
	 * 
	 * @return focused state
	 */
	private BLEState getFocusedState() {
		return mFocusedState;
	}
	
	/**
	 * Get previous status.
	 * 
	 * @return previous state
	 */
	private BLEState getPrevFocusedState() {
		return mPrevFocusedState;
	}
	
    /**
     * Get the own status.
     * 
     * @param stateID 
     * @return the own state
     */
	private BLEState getState(int stateID) {
		// The first child whose subtree holds the ID wins, so IDs are expected to be unique within
		// the tree.
		BLEState state = null;
		
		for( BLEState subState : mStates )
		{
			state = subState.getState( stateID );
			if( state != null )
				break;
		}
		
		return state;
	}
	
    /**
     * Have the selected state?
     * 
     * @param stateID selected state
     *
     * @return  state of whether
     */
	private boolean hasState(int stateID) {
		for( BLEState subState : mStates )
		{
			if( subState.hasState(stateID) )
				return true;
		}
		
		return false;
	}
	
	/**
	 * Was the selected state been focused?
	 * 
	 * @param  stateID selected state
	 * 
	 * @return whether or not that state was focused
	 */
	private boolean isFocused(int stateID) {
		// This checks the focused child, then recurses through its focused descendants.
		if( mFocusedState == null )
			return false;
		else if( mFocusedState.getStateID() == stateID )
			return true;
		else
			return mFocusedState.isFocused(stateID);
	}
	
	/**
	 * Had the selected state been focused at the previous status?
	 * 
	 * @param  stateID selected state
	 * @return is previous state
	 */
	private boolean isPrevFocused(int stateID) {
	  if( mPrevFocusedState == null )
	    return false;
	  else if( mPrevFocusedState.getStateID() == stateID )
	    return true;
	  else
	    return mPrevFocusedState.isPrevFocused(stateID);
	}
  }
  
  /**
   * Constructor (called from submodule)
   * 
   * @param	stateId		status ID
   */
  protected BLEState(int stateId) {
	mStateID = stateId;
	// The default is a single region. Use the two-argument constructor for parallel regions.
	mOrthogonalStates = new OrthogonalState[1];
	mOrthogonalStates[0] = new OrthogonalState();
  }
  
  /**
   * Constructor (called from submodule)
   * For setting only.
   * 
   * @param	stateId				status ID
   * @param orthogonalNum    num of orthogonal states
   */
  protected BLEState(int stateId, int orthogonalNum) {
	// A count of zero or less is raised to 1, so there is always at least region 0.
	if(orthogonalNum <= 0)
		orthogonalNum = 1;
	
	mStateID = stateId;
	mOrthogonalStates = new OrthogonalState[orthogonalNum];
	
	for(int i = 0; i < orthogonalNum; ++i) {
		mOrthogonalStates[i] = new OrthogonalState();
	}
  }
  
  // --------------------------------------------------------------------
  // Private methods
  // --------------------------------------------------------------------
  /**
   * Called when this state transition is carried out.
   */
  private void entryAction() {
	// Entry runs outer-first: this state's callback runs before any child is entered.
	DebugLog.v(TAG, "entryAction id = " + mStateID);
	entryActionCallback();
	
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		orthogonalState.entryAction();
	}
  }
 
  /**
   * When a transition, that a nested status and alter-ego status exit to `nested side -> alter-ego side`.
   * `Alter-ego side -> nested side` will, so call , respectively.
   */
  private void exitAction() {
	// Exit runs inner-first: all regions exit before this state's own callback, the reverse of
	// entryAction.
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		orthogonalState.exitAction();
	}
	
	DebugLog.v(TAG, "exitAction id = " + mStateID);
	exitActionCallback();
  }
    
  // --------------------------------------------------------------------
  // Protected methods
  // --------------------------------------------------------------------
  /**
   * Action to change state
   *
   */    
  protected interface ChangeStateAction
  {
    /**
     * Action
     */
    public void action();
  }
    
  /**
   * Add state in orthogonality = 0.
   * 
   * @param state state to add
   * 
   * @return whether the state was added
   */
  protected boolean addState(BLEState state) {
    return addState(state, 0);
  }
  
  /**
   * Add state in the selected orthogonality.
   * 
   * @param state state to add
   * @param index orthogonal state index
   * 
   * @return false if the index is not less than the number of orthogonal states, otherwise true
   */
  protected boolean addState(BLEState state, int index) {
	  if(index > 0) {
		  if(index >= mOrthogonalStates.length)
			  return false;
	  }
	  
	  OrthogonalState orthogonalState = mOrthogonalStates[index];
	  orthogonalState.addState(state);
	  
	  return true;
  }
  
  /**
   * Change state.
   * <p>
   * Switch to concerned state event. (self-confidence)<br>
   * If you are in the position no alter-ego, exit the former direction state.
   * </p>
   * 
   * @param stateID destination status ID
   * @param action transition callback (can be null)
   *
   * @return failed or succeeded
   */
  protected boolean changeState( int stateID, ChangeStateAction action )
  {
	// Changing to this state itself succeeds at once, with no exit, entry or action.
	if( mStateID == stateID )
		return true;
	
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	// The first region that accepts the ID performs the change. The other regions keep their
	// focus.
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		if( orthogonalState.changeState(stateID, action) ) {
			return true;
		}
	}
	
	return false;
  }
  
  /**
   * Change state.
   * <p>
   * Switch to concerned state event. (self-confidence)<br>
   * If you are in the position no alter-ego, exit the former direction state.
   * </p>
   * 
   * <p>
   * Method for test
   * </p>
   * 
   * @param stateID destination status ID
   *
   * @return failed or succeeded
   */
  protected boolean changeStateForDebug( int stateID )
  {
    if( mStateID == stateID )
      return true;
    
    OrthogonalState[] orthogonalStates = mOrthogonalStates;
    
    for( OrthogonalState orthogonalState : orthogonalStates )
    {
      if( orthogonalState.changeStateForDebug(stateID)) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * For debug.
   */
  protected String debugString() {
	StringBuffer sb = new StringBuffer();
	sb.append(Integer.toString(mStateID));
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
			
	sb.append(" ");
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		sb.append(orthogonalState.debugString());
	}
		
	return sb.toString();
  }
  
  /**
   * Processing when the state is entered.
   *
   */
  protected void entryActionCallback() {
	  
  }
  
  /**
   * Processing when the state is exited.
   *
   */
  protected void exitActionCallback() {
	  
  }
  
  /**
   * For debug
   * Get status that are currently valid.
   *
   * @return	focused state list
   *
   */
  protected BLEState[] getFocusedStates() {
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	// There is one slot per region. A slot is null when that region has nothing focused.
	BLEState[] focusedStates = new BLEState[orthogonalStates.length];
	int index = 0;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		focusedStates[index] = orthogonalState.getFocusedState();
		++index;
	}
	
	return focusedStates;
  }
  
  /**
   * Get previous status list.
   *
   * @return	previous focused state list
   *
   */    
  protected BLEState[] getPrevFocusedStates() {
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	BLEState[] prevFocusedStates = new BLEState[orthogonalStates.length];
	int index = 0;
	
	for( OrthogonalState orthogonalState : orthogonalStates ) 
	{
		prevFocusedStates[index] = orthogonalState.getPrevFocusedState();
		++index;
	}
	
	return prevFocusedStates;
  }
  
  /**
   * Get the own status.
   *
   * @param  stateID selected state
   * @return the own state
   *
   */
  protected BLEState getState(int stateID) {
	// This is a depth-first search: this state first, then each region in index order.
	if( mStateID == stateID )
		return this;
	
	BLEState state = null;
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		state = orthogonalState.getState(stateID);
		
		if( state != null )
			break;
	}
	
	return state;
  }
  
  /**
   * Get own ID.
   *
   * @return status ID
   *
   */
  protected int getStateID() {
	return mStateID;
  }
  
  /**
   * Have the selected state?
   *
   * @param  stateID selected state
   * @return  state of whether
   *
   */
  protected boolean hasState( int stateID ) {
	if( mStateID == stateID )
		return true;
	
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		if( orthogonalState.hasState( stateID ) )
			return true;
	}
	
	return false;
  }
	
  /**
   * Was the selected state been focused now?
   *
   * @param  stateID selected state
   * @return is focused state
   *
   */
  protected boolean isFocused( int stateID ) {
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		if( orthogonalState.isFocused(stateID) )
			return true;
	}
	
	return false;
  }
  
  /**
   * Had the selected state been focused at the previous status?
   *
   * @param  stateID selected state
   * @return is previous state
   *
   */
  protected boolean isPrevFocused( int stateID ) {
	OrthogonalState[] orthogonalStates = mOrthogonalStates;
	
	for( OrthogonalState orthogonalState : orthogonalStates )
	{
		if( orthogonalState.isPrevFocused(stateID) )
			return true;
	}
	
	return false;
  }
}
