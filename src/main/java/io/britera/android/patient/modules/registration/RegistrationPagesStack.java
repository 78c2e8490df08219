/*
 * Keeps two parallel records of the registration flow: a list of page nodes, each pairing a
 * fragment with the data it produced, and a stack of page types in the order they were shown.
 * Callers add one node per page and push a type when a page is shown. Lookups resolve a type to
 * its node, its fragment or its stored entity, and getTopMostPage steps back by popping the stack.
 * A type that is pushed without a matching node resolves to absent.
 */
package io.britera.android.patient.modules.registration;

import com.nortadex.britera.framework.core.func.Function1;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class RegistrationPagesStack {

    private final List<PageNode> pages = new ArrayList<>();
    private final ArrayDeque<RegistrationPageType> pageTypesStack = new ArrayDeque<>();

    /**
     * Scans the nodes in insertion order, so if two nodes share a type, the one added first wins.
     */
    Optional<PageNode> findPageNodeByType(RegistrationPageType pageType) {
        for (PageNode page : pages) {
            if (page.getPageType() == pageType) {
                return Optional.of(page);
            }
        }
        return Optional.absent();
    }

    Optional<BaseRegistrationFragment<?>> findPageByType(RegistrationPageType pageType) {
        return findPageNodeByType(pageType).map(new Function1<PageNode, BaseRegistrationFragment<?>>() {
            @Override
            public BaseRegistrationFragment<?> call(PageNode pageNode) {
                return pageNode.getPage();
            }
        });
    }

    <T> Optional<T> findPageEntity(RegistrationPageType pageType, Class<T> pageEntityClass) {
        // The stored entity is cast to the requested class, so an entity of another class throws
        // ClassCastException. A null entity passes through the cast unchanged.
        final Optional<PageNode> pageNodeOpt = findPageNodeByType(pageType);
        if (!pageNodeOpt.isPresent()) {
            return Optional.absent();
        }
        final PageNode pageNode = pageNodeOpt.get();
        return Optional.fromNullable(pageEntityClass.cast(pageNode.getPageInfoEntity()));
    }

    /**
     * Pops the current page's type and returns the node for the type now on top. For example, with
     * B pushed and then C, C is removed and B's node is returned. With one type or none, the stack
     * is left as it is and the result is absent, so the first page is never popped.
     */
    Optional<PageNode> getTopMostPage() {
        if (size() > 1) {
            pop();
            return findPageNodeByType(peek());
        }
        return Optional.absent();
    }


    void add(PageNode pageNode) {
        pages.add(pageNode);
    }

    void push(RegistrationPageType pageType) {
        pageTypesStack.push(pageType);
    }

    private RegistrationPageType pop() {
        return pageTypesStack.pop();
    }

    private RegistrationPageType peek() {
        return pageTypesStack.peek();
    }

    private int size() {
        return pageTypesStack.size();
    }

    public static class PageNode {
        private BaseRegistrationFragment<?> page;
        /**
         * Stays null until setPageInfoEntity is called.
         */
        private Object pageInfoEntity;

        PageNode(BaseRegistrationFragment<?> page) {
            Preconditions.checkNotNull(page, "Registration page has to be NOT NULL.");
            this.page = page;
        }

        void setPageInfoEntity(Object pageInfoEntity) {
            this.pageInfoEntity = pageInfoEntity;
        }

        Object getPageInfoEntity() {
            return pageInfoEntity;
        }

        BaseRegistrationFragment<?> getPage() {
            return page;
        }

        RegistrationPageType getPageType() {
            return page.getPageType();
        }
    }
}
