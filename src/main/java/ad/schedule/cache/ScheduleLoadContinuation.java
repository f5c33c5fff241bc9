/*
 * Resumes ScheduleCacheBuilder.cachePosition after a suspension by storing the resume value,
 * setting the high bit of resultState and re-entering cachePosition with null arguments and this
 * object. The other fields, such as itemIndex, itemCount and itemIterator, are public slots on
 * this object that outlive each call to cachePosition.
 */
package ad.schedule.cache;

import com.brisara.player.data.model.SchedulePosition;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.List;

/**
 * Continuation for ScheduleCacheBuilder.cachePosition
 */
public final class ScheduleLoadContinuation
                extends ContinuationImpl {

                        public ScheduleLoadContinuation(ScheduleCacheBuilder owner, ContinuationImpl completion) {
                                super(completion);
                                this.owner = owner;
                        }

                        public final ScheduleCacheBuilder owner;

                        public Object result;
                        public int resultState;
                        public String scheduleId;
                        public SchedulePosition position;
                        public List adItems;
                        public List pendingItems;
                        public List scheduleItems;
                        public int itemIndex;
                        public int itemCount;
                        public Iterator itemIterator;

                        @Override
                        public final Object invokeSuspend(Object result) {
                                this.result = result;
                                resultState |= 0x80000000;
                                // With null arguments, the re-entered call gets no fresh
                                // scheduleId or position from here, so any such values must come
                                // from this object's fields.
                                return owner.cachePosition(null, null, this);
                        }
                }
