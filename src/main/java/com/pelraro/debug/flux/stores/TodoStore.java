package com.pelraro.debug.flux.stores;

import com.pelraro.debug.flux.data.TodoData;
import com.pelraro.debug.flux.data.TodoDataList;
import com.pelraro.debug.flux.events.TodoEvent;
import com.pelraro.sdk.flux.Store;

/**
 * The flux demo's store: a todo list with a label. Each action changes the list, then a TodoEvent
 * of the same type, targeting the list, goes to the listeners.
 */
public class TodoStore extends Store {

    private TodoDataList todoList = new TodoDataList();
    private int nextId = 0;

    @Override
    public void invoke(String action, Object[] args) {
        super.invoke(action, args);

        switch (action) {
            case TodoEvent.ADD_ITEM:
                todoList.list.add(new TodoData(nextId++, (String) args[0]));
                todoList.count = todoList.list.size();
                break;

            case TodoEvent.REMOVE_ITEM:
                int id = (Integer) args[0];
                for (TodoData item : todoList.list) {
                    if (item.id == id) {
                        todoList.list.remove(item);
                        break;
                    }
                }
                todoList.count = todoList.list.size();
                break;

            case TodoEvent.UPDATE_LABEL:
                todoList.label = (String) args[0];
                break;

            case TodoEvent.UPDATE_COUNT:
                todoList.count = (Integer) args[0];
                break;

            default:
                return;
        }

        TodoEvent event = new TodoEvent(action);
        event.setTarget(todoList);
        dispatchEvent(event);
    }
}
